/*
 * Robolectric tests of the feed, inbox and chat room screens, with several users played in turn on
 * one device against the stub server. newUser starts a new device, names its user on the server
 * and returns the id. switchTo puts another user id in the preferences and replaces the three
 * controller singletons, so nothing loaded for the previous user remains. open builds a screen and
 * idles so its loads answer, and openStarted opens whatever screen another one just started. Rows
 * are read by asking the adapter for a fresh view, so assertions see the adapter's data rather
 * than what is laid out on screen.
 */
package com.valvobex.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.Valvobex.ValvobexFeature;
import com.valvobex.ValvobexTestBase;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.features.chatroom.ValvobexChatroomActivity;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.inbox.ValvobexInboxActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.soldemex.editor.MainActivity;

public class ValvobexMessagingTest extends ValvobexTestBase {

	@Before
	public void resetControllers() {
		// Replacing the static instances drops any feed, inbox or rooms loaded earlier, so each
		// test and each switched user starts with nothing cached.
		ValvobexFeedController.instance = new ValvobexFeedController();
		ValvobexInboxController.instance = new ValvobexInboxController();
		ValvobexChatroomController.instance = new ValvobexChatroomController();
	}

	/** Launches a new device whose user has the given name on the server. */
	private String newUser(String aFirstName) {
		launchOnNewDevice();
		// Launching created the server account for the new device's user; the first name set there
		// is the name others see.
		server.accounts.get(Valvobex.getUserId()).user.firstName = aFirstName;
		return Valvobex.getUserId();
	}

	/** The same device now acts as the given user, with nothing loaded yet. */
	private void switchTo(String anUserId) {
		ValvobexPreferences.instance.userInfo.userId = anUserId;
		resetControllers();
	}

	private static Activity open(Class<? extends Activity> aClass, Intent anIntent) {
		Activity activity = Robolectric.buildActivity(aClass, anIntent).setup().get();
		idle();
		return activity;
	}

	private static Activity openStarted(Activity aFrom) {
		// Idles first so a start posted to the main looper has happened, then loads the started
		// intent's class by name to build it.
		idle();
		Intent intent = shadowOf(aFrom).getNextStartedActivity();
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static View view(Activity anActivity, String anId) {
		return anActivity.findViewById(ValvobexResources.getResourceId("id/" + anId));
	}

	/** The text of the view anId in row aPosition of aList. */
	private static String text(ListView aList, int aPosition, int anId) {
		// A null convertView makes the adapter inflate a new row each call.
		return ((TextView)aList.getAdapter().getView(aPosition, null, aList).findViewById(anId)).getText().toString();
	}

	private static int unreadMark(ListView anInbox) {
		// The first inbox row's android.R.id.icon is the unread mark; VISIBLE means unread,
		// INVISIBLE read.
		return anInbox.getAdapter().getView(0, null, anInbox).findViewById(android.R.id.icon).getVisibility();
	}

	private static void send(Activity anActivity, String aText) {
		((EditText)view(anActivity, "valvobexChatEditText")).setText(aText);
		view(anActivity, "valvobexChatSend").performClick();
		idle();
	}

	@Test
	public void aPostOfAShowsInBsFeedAndOpeningClearsTheBadge() {
		newUser("Ann");
		// Ann posts a feed item whose third text shows as the post item text.
		launch().valvobex.sendFeed("Hello", null, "Edited a file", null, null, null);
		idle();
		// Bob's device, with controllers reset so the preload starts from nothing and counts Ann's
		// post as one unread.
		MainActivity b = launchOnNewDevice();
		resetControllers();
		Valvobex.preloadActivityFeed();
		idle();
		assertEquals(1, Valvobex.getBadgeValue(ValvobexFeature.ACTIVITY));

		// Opening the feed screen clears the activity badge to 0.
		Valvobex.openActivityFeed(b);
		ListView list = (ListView)view(openStarted(b), "valvobexFeedList");
		assertEquals("Ann", text(list, 0, ValvobexResources.getResourceId("id/valvobexFeedItemEventText")));
		assertEquals("Hello", text(list, 0, ValvobexResources.getResourceId("id/valvobexFeedItemPostText")));
		assertEquals("Edited a file", text(list, 0, ValvobexResources.getResourceId("id/valvobexFeedItemPostItemText")));
		assertEquals(0, Valvobex.getBadgeValue(ValvobexFeature.ACTIVITY));
	}

	@Test
	public void bChatsWithAWhoSeesItInTheInboxUntilReadingIt() {
		String idA = newUser("Ann");
		newUser("Bob");
		MainActivity b = launch();
		Valvobex.openChat(b, idA);
		Activity chat = openStarted(b);
		// The chat screen's title is the other user's name.
		assertEquals("Ann", chat.getTitle().toString());
		send(chat, "Hi Ann");
		send(chat, "Are you there?");
		// Each send clears the input; the blank " " is not sent, so the list and the server both
		// keep two messages.
		assertEquals("", ((EditText)view(chat, "valvobexChatEditText")).getText().toString());
		send(chat, " ");
		ListView list = (ListView)view(chat, "valvobexChatList");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, server.messages.size());

		// Now as Ann, both of Bob's messages form one conversation showing the latest text, with
		// the unread mark and an inbox badge of 1.
		switchTo(idA);
		Activity inbox = open(ValvobexInboxActivity.class, null);
		list = (ListView)inbox.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", text(list, 0, android.R.id.text1));
		assertEquals("Are you there?", text(list, 0, android.R.id.text2));
		assertEquals(View.VISIBLE, unreadMark(list));
		assertEquals(1, Valvobex.getBadgeValue(ValvobexFeature.INBOX));

		// Opening the conversation marks it read; a forced inbox reload afterwards still leaves
		// the badge at 0, so the read state holds after a fresh load.
		list.performItemClick(null, 0, 0);
		chat = openStarted(inbox);
		assertEquals("Bob", chat.getTitle().toString());
		assertEquals(2, ((ListView)view(chat, "valvobexChatList")).getAdapter().getCount());
		assertEquals(0, Valvobex.getBadgeValue(ValvobexFeature.INBOX));
		assertEquals(View.INVISIBLE, unreadMark(list));
		ValvobexInboxController.instance.getInbox(true);
		idle();
		assertEquals(0, Valvobex.getBadgeValue(ValvobexFeature.INBOX));
	}

	@Test
	public void aTopicOfAShowsInBsChatRoomsWithItsBadge() {
		String idA = newUser("Ann");
		String idB = newUser("Bob");
		switchTo(idA);
		// Each open builds a new chat room screen; the empty send makes no topic, so the server
		// holds one.
		send(open(ValvobexChatroomActivity.class, null), "Tips for tables?");
		send(open(ValvobexChatroomActivity.class, null), "");
		assertEquals(1, server.topics.size());

		switchTo(idB);
		Valvobex.preloadChatRooms();
		idle();
		// Bob's preload counts Ann's topic; opening the rooms shows it under her name and clears
		// the badge.
		assertEquals(1, Valvobex.getBadgeValue(ValvobexFeature.CHAT_ROOMS));
		ListView list = (ListView)view(open(ValvobexChatroomActivity.class, null), "valvobexChatList");
		assertEquals("Ann", text(list, 0, android.R.id.text1));
		assertEquals("Tips for tables?", text(list, 0, android.R.id.text2));
		assertEquals(0, Valvobex.getBadgeValue(ValvobexFeature.CHAT_ROOMS));
	}

	@Test
	public void screensShowTheNewestFirstAndAnEmptyInboxSaysSo() {
		String idA = newUser("Ann");
		Activity inbox = open(ValvobexInboxActivity.class, null);
		// With no messages yet, the empty-inbox text is visible.
		assertEquals(View.VISIBLE, view(inbox, "valvobexInboxNoMessagesText2").getVisibility());
		for (String text : new String[] { "first", "second" }) {
			// Ann posts "first" then "second" both as feed items and as topics.
			ValvobexHelper.sendFeed(text, null, null, null, null, null);
			new ValvobexProtocolWrapper(null).sendTopic(text);
		}
		// Bob and then Cid each message Ann, so Cid's message is the newest.
		for (String name : new String[] { "Bob", "Cid" }) {
			newUser(name);
			new ValvobexProtocolWrapper(null).sendMessage(idA, "from " + name);
		}
		idle();

		switchTo(idA);
		ListView feed = (ListView)view(open(ValvobexFeedActivity.class, null), "valvobexFeedList");
		assertEquals("second", text(feed, 0, ValvobexResources.getResourceId("id/valvobexFeedItemPostText")));
		assertEquals("first", text(feed, 1, ValvobexResources.getResourceId("id/valvobexFeedItemPostText")));
		ListView topics = (ListView)view(open(ValvobexChatroomActivity.class, null), "valvobexChatList");
		assertEquals("second", text(topics, 0, android.R.id.text2));
		assertEquals("first", text(topics, 1, android.R.id.text2));
		ListView conversations = (ListView)open(ValvobexInboxActivity.class, null).findViewById(android.R.id.list);
		// Newest first: Cid's conversation above Bob's, and two unread conversations give an inbox
		// badge of 2.
		assertEquals("Cid", text(conversations, 0, android.R.id.text1));
		assertEquals("Bob", text(conversations, 1, android.R.id.text1));
		assertEquals(2, Valvobex.getBadgeValue(ValvobexFeature.INBOX));
	}
}
