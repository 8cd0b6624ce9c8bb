/*
 * Keeps the feed that load fetched last; a failed or unsent request leaves the list and gotData as
 * they were, since only gotFeed is handled. New posts are counted against userInfo.lastSeenFeedId,
 * and markSeen moves that id up and saves it; its dataChanged lets the badges update.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexFeed;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity feed, newest first.
 */
public class ValvobexFeedController extends ValvobexDataController {

	public static ValvobexFeedController instance = new ValvobexFeedController();
	public List<ValvobexFeed> feed = new ArrayList<ValvobexFeed>();

	@Override
	protected void load() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotFeed(List<ValvobexFeed> aFeed) {
				feed = aFeed;
				gotData = true;
				dataChanged();
			}
		}).getFeed();
	}

	public void getFeed(boolean force) {
		getData(force);
	}

	/**
	 * Other users' posts newer than the newest one the user has seen.
	 */
	public int getNewMessagesNumber() {
		int number = 0;
		for (ValvobexFeed post : feed)
			if (post.id > ValvobexPreferences.instance.userInfo.lastSeenFeedId && !post.userId.equals(ValvobexPreferences.instance.userInfo.userId))
				number++;
		return number;
	}

	/**
	 * The user has seen every post loaded.
	 */
	public void markSeen() {
		for (ValvobexFeed post : feed)
			ValvobexPreferences.instance.userInfo.lastSeenFeedId = Math.max(ValvobexPreferences.instance.userInfo.lastSeenFeedId, post.id);
		ValvobexPreferences.instance.write();
		dataChanged();
	}
}
