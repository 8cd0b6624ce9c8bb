package com.valvobex.utils;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;

import java.util.HashMap;

/**
 * Keeps the profiles of other users once loaded.
 */
public class ValvobexUserRepository {

	public static ValvobexUserRepository instance = new ValvobexUserRepository();
	private HashMap<String, ValvobexUser> users = new HashMap<String, ValvobexUser>();

	public void clear() {
		users.clear();
	}

	/**
	 * Hands the user to aListener.gotUser, from the cache or else from the server.
	 */
	public void getUser(String anUserId, final ValvobexEventListener aListener) {
		ValvobexUser user = users.get(anUserId);
		if (user != null) {
			aListener.gotUser(user);
			return;
		}
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotUser(ValvobexUser anUser) {
				users.put(anUser.userId, anUser);
				aListener.gotUser(anUser);
			}

			@Override
			public void onError(String error) {
				aListener.onError(error);
			}
		}).getUser(anUserId);
	}
}
