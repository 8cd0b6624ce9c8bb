/*
 * load replaces conversations with the inbox answer, then rebuilds the unread map from it and
 * saves it only when it differs, so messagesChangeNumber grows once per change, not once per load.
 * markRead does the same bookkeeping locally for one partner without asking the server. Both end
 * in dataChanged, so screens redraw and badge handlers hear of a new count.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexConversation;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's conversations, newest first. userInfo.newMessagesMap keeps the unread number of each
 * partner that has any, and userInfo.messagesChangeNumber counts the loads that changed it.
 */
public class ValvobexInboxController extends ValvobexDataController {

	public static ValvobexInboxController instance = new ValvobexInboxController();
	public List<ValvobexConversation> conversations = new ArrayList<ValvobexConversation>();

	@Override
	protected void load() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotInbox(List<ValvobexConversation> aConversations) {
				conversations = aConversations;
				gotData = true;
				ValvobexUserInfo userInfo = ValvobexPreferences.instance.userInfo;
				HashMap<String, Integer> newMessages = new HashMap<String, Integer>();
				for (ValvobexConversation conversation : conversations)
					if (conversation.unread > 0)
						newMessages.put(conversation.userId, conversation.unread);
				// HashMap.equals compares entries: with {a=2} stored and an answer where a has 2
				// unread and b has 1, the maps differ, so {a=2, b=1} is stored and the counter
				// rises by one.
				if (!newMessages.equals(userInfo.newMessagesMap)) {
					userInfo.newMessagesMap = newMessages;
					userInfo.messagesChangeNumber++;
					ValvobexPreferences.instance.write();
				}
				dataChanged();
			}
		}).getInbox();
	}

	public void getInbox(boolean force) {
		getData(force);
	}

	/**
	 * The conversations with unread messages.
	 */
	public int getNewChatsNumber() {
		// Counts partners, not messages: {a=2, b=1} gives 2.
		return ValvobexPreferences.instance.userInfo.newMessagesMap.size();
	}

	/**
	 * The user read the conversation with anUserId.
	 */
	public void markRead(String anUserId) {
		for (ValvobexConversation conversation : conversations)
			if (conversation.userId.equals(anUserId))
				conversation.unread = 0;
		// The counter rises and the preferences are saved only when anUserId had unread messages.
		if (ValvobexPreferences.instance.userInfo.newMessagesMap.remove(anUserId) != null) {
			ValvobexPreferences.instance.userInfo.messagesChangeNumber++;
			ValvobexPreferences.instance.write();
		}
		dataChanged();
	}
}
