/*
 * Loads the topics through getTopics into topics; load's callback replaces the whole list, sets
 * gotData and runs dataChanged. The badge count compares topic ids with userInfo.lastSeenTopicId,
 * and markSeen raises that id to the newest loaded one and saves it.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat-room topics, newest first.
 */
public class ValvobexChatroomController extends ValvobexDataController {

	public static ValvobexChatroomController instance = new ValvobexChatroomController();
	public List<ValvobexTopic> topics = new ArrayList<ValvobexTopic>();

	@Override
	protected void load() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotTopics(List<ValvobexTopic> aTopics) {
				topics = aTopics;
				gotData = true;
				dataChanged();
			}
		}).getTopics();
	}

	public void getTopics(boolean force) {
		getData(force);
	}

	/**
	 * Other users' topics newer than the newest one the user has seen.
	 */
	public int getNewTopicsNumber() {
		// Example: lastSeenTopicId 5 and topics with ids 7, 6 and 5, where 6 is the user's own:
		// only 7 counts, giving 1.
		int number = 0;
		for (ValvobexTopic topic : topics)
			if (topic.id > ValvobexPreferences.instance.userInfo.lastSeenTopicId && !topic.userId.equals(ValvobexPreferences.instance.userInfo.userId))
				number++;
		return number;
	}

	public void markSeen() {
		for (ValvobexTopic topic : topics)
			ValvobexPreferences.instance.userInfo.lastSeenTopicId = Math.max(ValvobexPreferences.instance.userInfo.lastSeenTopicId, topic.id);
		ValvobexPreferences.instance.write();
		dataChanged();
	}
}
