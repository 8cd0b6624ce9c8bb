package com.valvobex.controller;

public interface ValvobexUserObserver {

	/**
	 * The user's data changed: loaded from the server, or else changed on the device.
	 */
	void onUserChanged(boolean fromServer);

	/**
	 * The device switched to another user; its data is being loaded.
	 */
	void onResetStarted();
}
