/*
 * Shows the chat-room controller's topics in a list and posts new ones; the base class wires
 * showData to the controller's changes while the screen is in front. Each showData refills the
 * adapter from the controller and, when there are unseen topics, calls markSeen, whose dataChanged
 * runs showData once more. A successful post forces a reload, and its answer reaches showData
 * through the same observer.
 */
package com.valvobex.features.chatroom;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.controller.ValvobexDataController;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.features.ValvobexDataActivity;
import com.valvobex.general.ValvobexResources;

/**
 * The app's chat-room topics with their authors, newest first, and a box to post one. Seeing them
 * clears the topics badge.
 */
public class ValvobexChatroomActivity extends ValvobexDataActivity {

	private ArrayAdapter<ValvobexTopic> adapter;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids must be bound before getResourceId is used for the layout and the views
		// below.
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_topics"));
		// Resource 0, because getView inflates its own row layout and never uses ArrayAdapter's
		// default one.
		adapter = new ArrayAdapter<ValvobexTopic>(this, 0) {

			@Override
			public View getView(int aPosition, View aView, ViewGroup aParent) {
				// Reuses the recycled row when the list passes one, and inflates only otherwise.
				View row = aView != null ? aView : getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_topics_item"), aParent, false);
				ValvobexTopic topic = getItem(aPosition);
				((TextView)row.findViewById(android.R.id.text1)).setText(topic.userName);
				((TextView)row.findViewById(android.R.id.text2)).setText(topic.text);
				return row;
			}
		};
		((ListView)findViewById(ValvobexResources.getResourceId("id/valvobexChatList"))).setAdapter(adapter);
		editText = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexChatEditText"));
		findViewById(ValvobexResources.getResourceId("id/valvobexChatSend")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				send();
			}
		});
	}

	/**
	 * Posts the box's text as a topic; once it is in, clears the box and loads the topics again. An empty box sends nothing.
	 */
	private void send() {
		String text = editText.getText().toString();
		// Only whitespace counts as empty, but the text goes out untrimmed; if no request is sent
		// for lack of a user id, the box keeps its text.
		if (text.trim().length() == 0)
			return;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				editText.setText("");
				ValvobexChatroomController.instance.getTopics(true);
			}
		}).sendTopic(text);
	}

	@Override
	protected ValvobexDataController getController() {
		return ValvobexChatroomController.instance;
	}

	@Override
	protected void showData() {
		adapter.clear();
		adapter.addAll(ValvobexChatroomController.instance.topics);
		// markSeen runs the observers again, then with nothing new
		if (ValvobexChatroomController.instance.getNewTopicsNumber() > 0)
			ValvobexChatroomController.instance.markSeen();
	}

	@Override
	protected void loadData() {
		// Always forced, so each return to the front asks the server again, even with topics
		// already loaded.
		ValvobexChatroomController.instance.getTopics(true);
	}
}
