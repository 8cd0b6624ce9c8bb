package com.valvobex.controller;

import android.app.Activity;

import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexHelper {

	/**
	 * While on, each request to the server and its answer is logged.
	 */
	public static boolean debugMode;

	/**
	 * Reads the preferences back, binds the resources and the context, keeps the event handler and
	 * asks the server for the user's data.
	 */
	public static void init(Activity anActivity, ValvobexEventHandler anEventHandler) {
		ValvobexPreferences.init(anActivity);
		ValvobexResources.instance.initResourceIds(anActivity);
		ValvobexController.instance.context = anActivity.getApplicationContext();
		ValvobexController.instance.setDefaultEventHandler(anEventHandler);
		if (ValvobexProtocolWrapper.serverUrl == null)
			ValvobexProtocolWrapper.serverUrl = anActivity.getString(ValvobexResources.getResourceId("string/valvobex_server_url"));
		ValvobexController.instance.getUserData(true);
	}

	public static void setDebugMode(boolean value) {
		debugMode = value;
	}

	/**
	 * Posts to the app's activity feed; the feed is loaded again once the post is in.
	 */
	public static void sendFeed(String message, String descriptionImageUrl, String descriptionText, String descriptionSubText, String actionVerb, String actionId) {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				ValvobexFeedController.instance.getFeed(true);
			}
		}).sendFeed(message, descriptionImageUrl, descriptionText, descriptionSubText, actionVerb, actionId);
	}
}
