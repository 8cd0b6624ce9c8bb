package com.valvobex.facebook;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

/**
 * The device's Facebook session. Facebook sign-in itself is not part of the SDK here.
 */
public class ValvobexFacebookAgent {

	public static ValvobexFacebookAgent instance = new ValvobexFacebookAgent();

	/**
	 * Forgets the Facebook profile the device signed in with.
	 */
	public void signOut() {
		ValvobexUserInfo userInfo = ValvobexPreferences.instance.userInfo;
		userInfo.facebookId = 0;
		userInfo.facebookFirstName = null;
		userInfo.facebookLastName = null;
		userInfo.facebookGender = null;
		userInfo.facebookLocation = null;
		userInfo.facebookPhotoUrl = null;
		ValvobexPreferences.instance.write();
	}
}
