package com.valvobex.plugins.kiip;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import me.kiip.sdk.RewardsClient;

/**
 * Passes the SDK's reward calls to the Kiip SDK, set up once for the app by initApp.
 */
public class ValvobexKiipPlugin {

	public static void initApp(Application anApp) {
		RewardsClient.setUp(anApp);
	}

	public void init(Activity anActivity, Bundle aSavedInstanceState) {
		RewardsClient.current.attach(anActivity, aSavedInstanceState);
	}

	public void startSession() {
		RewardsClient.current.openSession();
	}

	public void endSession() {
		RewardsClient.current.closeSession();
	}

	public void saveMoment(String aMomentId) {
		RewardsClient.current.recordMoment(aMomentId);
	}
}
