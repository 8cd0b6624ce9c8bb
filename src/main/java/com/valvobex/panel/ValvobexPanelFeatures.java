package com.valvobex.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.Valvobex.ValvobexFeature;
import com.valvobex.general.ValvobexResources;

/**
 * The features the sidebar and the menu list, one row each (layout valvobex_panel_item: icon,
 * name and badge). A tap on a row opens the feature's screen.
 */
public class ValvobexPanelFeatures {

	private static final String[] ICONS = {"activity_icon", "messages_icon", "icon_chat", "find_friends_icon",
			"radar_icon", "leaderboard_icon", "quiz_icon", "feedback_icon"};
	private static final String[] TITLES = {"activity", "messages", "blog", "find_and_invite_friends",
			"radar", "leaderboard", "quiz", "feedback"};
	/**
	 * The feature each row counts for its badge; null (always 0) for those without one.
	 */
	private static final ValvobexFeature[] BADGES = {ValvobexFeature.ACTIVITY, ValvobexFeature.INBOX,
			ValvobexFeature.CHAT_ROOMS, ValvobexFeature.FIND_FRIENDS, ValvobexFeature.RADAR, null, null, null};

	/**
	 * Adds the rows to aParent. A tap runs anOnOpen (when given), then opens the screen.
	 */
	public static void addRows(final Activity anActivity, ViewGroup aParent, final Runnable anOnOpen) {
		LayoutInflater inflater = LayoutInflater.from(anActivity);
		for (int i = 0; i < TITLES.length; i++) {
			final int feature = i;
			View row = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_panel_item"), aParent, false);
			((ImageView)row.findViewById(ValvobexResources.getResourceId("id/valvobexPanelItemIcon")))
					.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_" + ICONS[i]));
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexPanelItemText")))
					.setText(ValvobexResources.getResourceId("string/valvobex_text_" + TITLES[i] + "_tab_title"));
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (anOnOpen != null)
						anOnOpen.run();
					open(anActivity, feature);
				}
			});
			aParent.addView(row);
		}
		updateBadges(aParent);
	}

	/**
	 * Shows the current badge of each row added to aParent.
	 */
	public static void updateBadges(ViewGroup aParent) {
		for (int i = 0; i < BADGES.length; i++)
			showBadge((TextView)aParent.getChildAt(i).findViewById(ValvobexResources.getResourceId("id/valvobexPanelItemBadge")),
					Valvobex.getBadgeValue(BADGES[i]));
	}

	/**
	 * A badge shows its number, and hides at 0.
	 */
	public static void showBadge(TextView aBadge, int aValue) {
		aBadge.setText("" + aValue);
		aBadge.setVisibility(aValue > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The sum of every feature's badge.
	 */
	public static int getTotalBadge() {
		int total = 0;
		for (ValvobexFeature feature : ValvobexFeature.values())
			total += Valvobex.getBadgeValue(feature);
		return total;
	}

	private static void open(Activity anActivity, int aFeature) {
		switch (aFeature) {
		case 0: Valvobex.openActivityFeed(anActivity); break;
		case 1: Valvobex.openInbox(anActivity); break;
		case 2: Valvobex.openChatRooms(anActivity); break;
		case 3: Valvobex.openFindFriends(anActivity); break;
		case 4: Valvobex.openRadar(anActivity); break;
		case 5: Valvobex.openLeaderboard(anActivity); break;
		case 6: Valvobex.openQuiz(anActivity); break;
		default: Valvobex.openFeedback(anActivity);
		}
	}
}
