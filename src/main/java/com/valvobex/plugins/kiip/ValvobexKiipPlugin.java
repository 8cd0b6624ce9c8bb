package com.valvobex.plugins.kiip;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ValvobexKiipPlugin {

	public static void initApp(Application anApp) {
	}

	public void init(Activity anActivity, Bundle aSavedInstanceState) {
	}

	public void startSession() {
	}

	public void endSession() {
	}

	public void saveMoment(String aMomentId) {
	}
}
