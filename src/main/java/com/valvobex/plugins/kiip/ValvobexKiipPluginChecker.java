package com.valvobex.plugins.kiip;

/**
 * The Kiip plugin is used only when the Kiip SDK is on the class path.
 */
public class ValvobexKiipPluginChecker {

	public static boolean isValid() {
		try {
			Class.forName("me.kiip.sdk.RewardsClient");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
