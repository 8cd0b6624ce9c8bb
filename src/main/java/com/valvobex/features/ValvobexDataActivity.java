package com.valvobex.features;

import android.app.Activity;

import com.valvobex.controller.ValvobexDataController;

/**
 * A screen of a data controller's data: while in front it shows the data again after each change,
 * and each time it comes to the front it shows what is there and loads it anew.
 */
public abstract class ValvobexDataActivity extends Activity {

	private Runnable dataObserver = new Runnable() {

		@Override
		public void run() {
			showData();
		}
	};

	protected abstract ValvobexDataController getController();

	/**
	 * Shows the controller's data as it is now.
	 */
	protected abstract void showData();

	/**
	 * Asks the server for the data anew.
	 */
	protected abstract void loadData();

	@Override
	protected void onResume() {
		super.onResume();
		getController().addDataObserver(dataObserver);
		showData();
		loadData();
	}

	@Override
	protected void onPause() {
		getController().removeDataObserver(dataObserver);
		super.onPause();
	}
}
