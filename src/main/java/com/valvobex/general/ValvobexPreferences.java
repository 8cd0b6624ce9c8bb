package com.valvobex.general;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexUser;

import java.util.UUID;

/**
 * What the SDK keeps on the device. write() persists the whole object and init reads it back.
 */
public class ValvobexPreferences {

	public static String appId;
	public static ValvobexPreferences instance = new ValvobexPreferences();
	private static final Gson gson = new Gson();
	private static SharedPreferences storage;

	public ValvobexUser user;
	public ValvobexUserInfo userInfo = new ValvobexUserInfo();
	public ValvobexApplicationData applicationData;
	public boolean everGotValvobexData;
	public boolean everLoggedIn;
	public boolean shareActivities = true;

	/**
	 * Reads what write() kept. The first read on a device makes its device id, which is also the
	 * id of the device's anonymous user.
	 */
	public static void init(Context aContext) {
		storage = aContext.getSharedPreferences("valvobex", Context.MODE_PRIVATE);
		String json = storage.getString("preferences", null);
		instance = json == null ? new ValvobexPreferences() : gson.fromJson(json, ValvobexPreferences.class);
		if (instance.userInfo.deviceId == null) {
			instance.userInfo.deviceId = UUID.randomUUID().toString();
			instance.userInfo.userId = instance.userInfo.deviceId;
			instance.write();
		}
	}

	public void write() {
		if (storage != null)
			storage.edit().putString("preferences", gson.toJson(this)).commit();
	}

	/**
	 * The device holds a Facebook session.
	 */
	public static boolean isConnectedToFacebook() {
		return instance.userInfo.facebookId != 0;
	}

	/**
	 * The device holds a Twitter session.
	 */
	public static boolean isConnectedToTwitter() {
		return instance.userInfo.twitterId != 0;
	}

	public static boolean isConnectedToEmail() {
		return instance.user != null && instance.user.email != null && instance.user.email.length() > 0;
	}

	/**
	 * The user's account holds a Facebook id.
	 */
	public static boolean isUserConnectedToFacebook() {
		return instance.user != null && instance.user.facebookId != null && instance.user.facebookId != 0;
	}

	public static boolean isUserConnectedToTwitter() {
		return instance.user != null && instance.user.twitterId != null && instance.user.twitterId != 0;
	}
}
