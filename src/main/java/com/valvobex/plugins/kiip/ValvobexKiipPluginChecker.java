package com.valvobex.plugins.kiip;

public class ValvobexKiipPluginChecker {

	public static boolean isValid() {
		return false;
	}
}
