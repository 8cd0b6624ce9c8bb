package com.valvobex;

/**
 * A host's handler of the SDK's events.
 */
public interface ValvobexEventHandler {

	/**
	 * A badge count changed; Valvobex.getBadgeValue tells the new ones.
	 */
	void onBadgesChanged();
}
