/*
 * Lists the conversations from ValvobexInboxController. loadData asks the controller for the
 * inbox, showData replaces the adapter's contents with the controller's conversations, and
 * getController hands the controller to the ValvobexDataActivity base. getView binds each row, and
 * a tap opens ValvobexChatActivity with the tapped partner passed as a ValvobexUserIdentifier
 * extra.
 */
package com.valvobex.features.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.api.ValvobexConversation;
import com.valvobex.controller.ValvobexDataController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.features.ValvobexDataActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;

/**
 * The user's conversations, newest first: the partner, the last message and a mark while unread.
 * A row opens the chat with that partner.
 */
public class ValvobexInboxActivity extends ValvobexDataActivity {

	private ArrayAdapter<ValvobexConversation> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_inbox"));
		adapter = new ArrayAdapter<ValvobexConversation>(this, 0) {

			@Override
			public View getView(int aPosition, View aView, ViewGroup aParent) {
				// The row layout must use the platform ids text1, text2 and icon, because the
				// lookups below rely on them.
				View row = aView != null ? aView : getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_inbox_item"), aParent, false);
				ValvobexConversation conversation = getItem(aPosition);
				((TextView)row.findViewById(android.R.id.text1)).setText(conversation.userName);
				((TextView)row.findViewById(android.R.id.text2)).setText(conversation.lastMessage);
				// INVISIBLE rather than GONE keeps the mark's space, so read and unread rows line
				// up the same way. unread is a count, and any value above zero shows the mark.
				row.findViewById(android.R.id.icon).setVisibility(conversation.unread > 0 ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		// The list and its empty view both come from the layout. While the adapter holds nothing,
		// ListView shows the no-messages text in the list's place.
		ListView list = (ListView)findViewById(android.R.id.list);
		list.setEmptyView(findViewById(ValvobexResources.getResourceId("id/valvobexInboxNoMessagesText2")));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long anId) {
				Intent intent = new Intent(ValvobexInboxActivity.this, ValvobexChatActivity.class);
				// ValvobexChatActivity reads back the "user" key and the ValvobexUserIdentifier
				// type in its onCreate and takes userId as the chat partner.
				intent.putExtra("user", new ValvobexUserIdentifier(ValvobexPreferences.appId, adapter.getItem(aPosition).userId));
				startActivity(intent);
			}
		});
	}

	@Override
	protected ValvobexDataController getController() {
		return ValvobexInboxController.instance;
	}

	@Override
	protected void showData() {
		adapter.clear();
		adapter.addAll(ValvobexInboxController.instance.conversations);
	}

	@Override
	protected void loadData() {
		ValvobexInboxController.instance.getInbox(true);
	}
}
