package me.kiip.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Kiip rewards SDK, which can't be had here. It has only what the Valvobex Kiip
 * plugin calls and keeps in memory what it was told: the app it was set up for, the activity and
 * saved state it was attached to, the sessions opened and closed and the moments recorded. It
 * grants no reward (rewards are a service not rebuilt).
 */
public class RewardsClient {

	/**
	 * The client of the app, made by setUp.
	 */
	public static RewardsClient current;
	public Application app;
	public Activity activity;
	public Bundle savedState;
	public int sessionsOpened;
	public int sessionsClosed;
	public List<String> moments = new ArrayList<String>();

	public static void setUp(Application anApp) {
		current = new RewardsClient();
		current.app = anApp;
	}

	public void attach(Activity anActivity, Bundle aSavedState) {
		activity = anActivity;
		savedState = aSavedState;
	}

	public void openSession() {
		sessionsOpened++;
	}

	public void closeSession() {
		sessionsClosed++;
	}

	public void recordMoment(String aMomentId) {
		moments.add(aMomentId);
	}
}
