/*
 * Holds only the Network enum, naming Facebook and Twitter.
 */
package com.valvobex.api;

public class ValvobexSocialNetworkUser {

	public static enum Network {
		FACEBOOK, TWITTER;
	}
}
