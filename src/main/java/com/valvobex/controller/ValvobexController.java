/*
 * Holds the SDK's shared state in one instance: the chosen icon, the host's badge handlers, the
 * last badge counts and the user-data load flag, with static user observers beside it. Data
 * controllers call notifyBadgesChanged after each change; it reads Valvobex.getBadgeValue for
 * every feature and calls the handlers only when some count differs from last time. getUserData
 * stores the server's user and settings in ValvobexPreferences, then tells the user observers with
 * fromServer true.
 */
package com.valvobex.controller;

import android.content.Context;

import com.valvobex.Valvobex;
import com.valvobex.Valvobex.ValvobexFeature;
import com.valvobex.Valvobex.ValvobexIcon;
import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class ValvobexController {

	public static ValvobexController instance = new ValvobexController();
	private static ArrayList<ValvobexUserObserver> userObservers = new ArrayList<ValvobexUserObserver>();

	public Context context;
	/**
	 * Its ordinal plus one numbers the drawable that the activation button shows.
	 */
	private ValvobexIcon icon = ValvobexIcon.THREE_DOTS_IN_CIRCLE;
	private ArrayList<ValvobexEventHandler> eventHandlers = new ArrayList<ValvobexEventHandler>();
	private ValvobexEventHandler defaultEventHandler;
	private boolean loadingUserData;
	/**
	 * Counts indexed by feature ordinal, as last reported; null until the first
	 * notifyBadgesChanged, which therefore always notifies.
	 */
	private int[] badges;

	public ValvobexIcon getIcon() {
		return icon;
	}

	public void setIcon(ValvobexIcon anIcon) {
		icon = anIcon;
	}

	public void addEventHandler(ValvobexEventHandler anEventHandler) {
		if (anEventHandler != null && !eventHandlers.contains(anEventHandler))
			eventHandlers.add(anEventHandler);
	}

	public void removeEventHandler(ValvobexEventHandler anEventHandler) {
		eventHandlers.remove(anEventHandler);
	}

	/**
	 * The handler given to init; it stays until the next init.
	 */
	public void setDefaultEventHandler(ValvobexEventHandler anEventHandler) {
		defaultEventHandler = anEventHandler;
	}

	/**
	 * Tells every handler when a badge count changed since the last time they were told.
	 */
	public void notifyBadgesChanged() {
		int[] newBadges = new int[ValvobexFeature.values().length];
		for (ValvobexFeature feature : ValvobexFeature.values())
			newBadges[feature.ordinal()] = Valvobex.getBadgeValue(feature);
		// Example: {2, 0} stored and {2, 0} read again calls no handler; {3, 0} calls them all.
		if (Arrays.equals(newBadges, badges))
			return;
		badges = newBadges;
		// The default handler is told first, then the added ones, from a copy, so a handler can
		// add or remove handlers while it is called.
		if (defaultEventHandler != null)
			defaultEventHandler.onBadgesChanged();
		for (ValvobexEventHandler eventHandler : new ArrayList<ValvobexEventHandler>(eventHandlers))
			eventHandler.onBadgesChanged();
	}

	public static void addUserObserver(ValvobexUserObserver anObserver) {
		if (!userObservers.contains(anObserver))
			userObservers.add(anObserver);
	}

	public static void removeUserObserver(ValvobexUserObserver anObserver) {
		userObservers.remove(anObserver);
	}

	public static void notifyUserObservers(boolean fromServer) {
		for (ValvobexUserObserver observer : new ArrayList<ValvobexUserObserver>(userObservers))
			observer.onUserChanged(fromServer);
	}

	public static void notifyResetStartedObservers() {
		for (ValvobexUserObserver observer : new ArrayList<ValvobexUserObserver>(userObservers))
			observer.onResetStarted();
	}

	/**
	 * Loads the current user and the app's settings from the server. Without force, nothing is
	 * asked once data came or while a load runs.
	 */
	public void getUserData(boolean force) {
		if (!force && (loadingUserData || ValvobexPreferences.instance.everGotValvobexData))
			return;
		// The flag takes getUserData's return value, so it stays false when there is no user id,
		// and a later call can try again.
		loadingUserData = new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotUserData(ValvobexUser anUser, ValvobexApplicationData anApplicationData) {
				loadingUserData = false;
				ValvobexPreferences.instance.user = anUser;
				ValvobexPreferences.instance.applicationData = anApplicationData;
				ValvobexPreferences.instance.everGotValvobexData = true;
				ValvobexPreferences.instance.write();
				notifyUserObservers(true);
			}

			@Override
			public void onError(String error) {
				// A failure only clears the flag; everGotValvobexData stays as it was, so a later
				// unforced call retries if data never came.
				loadingUserData = false;
				ValvobexLogger.e("Failed getting the user's data: " + error);
			}
		}).getUserData();
	}
}
