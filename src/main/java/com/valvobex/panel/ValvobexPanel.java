package com.valvobex.panel;

import android.app.Activity;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexActivationButton;

public class ValvobexPanel {

	public ValvobexPanel(Activity anActivity, Valvobex aValvobex, boolean aFirst, boolean aSecond) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void openSidebar() {
	}

	public void closeSidebar() {
	}

	public boolean isSidebarOpen() {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void setActivationButton(ValvobexActivationButton anActivationButton) {
	}

	public void setIcon() {
	}

	public void pauseSwipe() {
	}

	public void resumeSwipe() {
	}

	public void setBannerEnabled(boolean value) {
	}

	public void showBanner() {
	}
}
