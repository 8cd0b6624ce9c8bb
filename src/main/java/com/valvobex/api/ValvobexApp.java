package com.valvobex.api;

/**
 * An app the pop-in banner shows.
 */
public class ValvobexApp {
	public String name;
	public String packageName;
}
