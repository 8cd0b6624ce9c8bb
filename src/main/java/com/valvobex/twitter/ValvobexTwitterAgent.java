package com.valvobex.twitter;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

/**
 * The device's Twitter session and the app's Twitter credentials. Twitter sign-in itself is not
 * part of the SDK here.
 */
public class ValvobexTwitterAgent {

	public static ValvobexTwitterAgent instance = new ValvobexTwitterAgent();
	public String appToken;
	public String appSecret;

	public void setCredentials(String anAppToken, String anAppSecret) {
		appToken = anAppToken;
		appSecret = anAppSecret;
	}

	/**
	 * Forgets the Twitter profile the device signed in with.
	 */
	public void signOut() {
		ValvobexUserInfo userInfo = ValvobexPreferences.instance.userInfo;
		userInfo.twitterId = 0;
		userInfo.twitterDisplayName = null;
		userInfo.twitterLocation = null;
		userInfo.twitterPhotoUrl = null;
		ValvobexPreferences.instance.write();
	}
}
