package com.valvobex.service;

import android.app.Activity;

import com.valvobex.panel.ValvobexPanel;

public class ValvobexAgent {

	public void start(Activity anActivity) {
	}

	public void stop() {
	}

	public void registerBannerObserver(ValvobexPanel aPanel) {
	}
}
