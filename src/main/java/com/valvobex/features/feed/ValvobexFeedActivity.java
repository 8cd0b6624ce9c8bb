/*
 * Shows the feed held by ValvobexFeedController as a list. getController hands that controller to
 * the ValvobexDataActivity base, and loadData asks the controller to fetch the feed. showData
 * copies the controller's feed list into the adapter and then clears the unread count. The
 * adapter's getView fills each row's three text views from the post at that position.
 */
package com.valvobex.features.feed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.api.ValvobexFeed;
import com.valvobex.controller.ValvobexDataController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.features.ValvobexDataActivity;
import com.valvobex.general.ValvobexResources;

/**
 * The app's activity feed, newest first: each post's user, message and description text. Seeing
 * it clears the feed badge.
 */
public class ValvobexFeedActivity extends ValvobexDataActivity {

	private ArrayAdapter<ValvobexFeed> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_feed"));
		// The resource id 0 is never used, because getView is overridden and inflates its own row
		// layout.
		adapter = new ArrayAdapter<ValvobexFeed>(this, 0) {

			@Override
			public View getView(int aPosition, View aView, ViewGroup aParent) {
				// A recycled row is reused as it is. All three texts are set on every call, so no
				// text from an earlier post stays on it.
				View row = aView != null ? aView : getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_feed_item"), aParent, false);
				ValvobexFeed post = getItem(aPosition);
				setText(row, "valvobexFeedItemEventText", post.userName);
				setText(row, "valvobexFeedItemPostText", post.message);
				setText(row, "valvobexFeedItemPostItemText", post.descriptionText);
				return row;
			}
		};
		((ListView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedList"))).setAdapter(adapter);
	}

	private static void setText(View aRow, String anId, String aText) {
		((TextView)aRow.findViewById(ValvobexResources.getResourceId("id/" + anId))).setText(aText);
	}

	@Override
	protected ValvobexDataController getController() {
		return ValvobexFeedController.instance;
	}

	@Override
	protected void showData() {
		// Clearing first makes each call replace the adapter's contents with the feed rather than
		// append to them.
		adapter.clear();
		adapter.addAll(ValvobexFeedController.instance.feed);
		// markSeen runs the observers again, then with nothing new
		if (ValvobexFeedController.instance.getNewMessagesNumber() > 0)
			ValvobexFeedController.instance.markSeen();
	}

	@Override
	protected void loadData() {
		ValvobexFeedController.instance.getFeed(true);
	}
}
