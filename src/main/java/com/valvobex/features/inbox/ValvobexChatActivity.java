package com.valvobex.features.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.List;

/**
 * The chat with the user of the "user" extra (a ValvobexUserIdentifier): the partner's name as
 * the title, the messages both ways, oldest first (the user's own on the right), a box and Send.
 * Opening it marks the conversation read.
 */
public class ValvobexChatActivity extends Activity {

	private String partnerId;
	private ArrayAdapter<ValvobexMessage> adapter;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_chat"));
		partnerId = ((ValvobexUserIdentifier)getIntent().getSerializableExtra("user")).userId;
		adapter = new ArrayAdapter<ValvobexMessage>(this, 0) {

			@Override
			public View getView(int aPosition, View aView, ViewGroup aParent) {
				LinearLayout row = (LinearLayout)(aView != null ? aView
						: getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_chat_item"), aParent, false));
				ValvobexMessage message = getItem(aPosition);
				boolean mine = !partnerId.equals(message.fromUserId);
				TextView text = (TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemMessage1"));
				text.setText(message.text);
				text.setBackgroundResource(ValvobexResources.getResourceId(mine ? "drawable/valvobex_message_right" : "drawable/valvobex_message_left"));
				row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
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
		ValvobexUserRepository.instance.getUser(partnerId, new ValvobexEventListener() {

			@Override
			public void gotUser(ValvobexUser anUser) {
				setTitle(anUser.getName());
			}
		});
		// the server marks the partner's messages read as it answers
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotMessages(List<ValvobexMessage> aMessages) {
				adapter.addAll(aMessages);
				ValvobexInboxController.instance.markRead(partnerId);
			}
		}).getMessages(partnerId);
	}

	/**
	 * Posts the box's text; once the server has it, clears the box and shows the message. An empty
	 * box sends nothing.
	 */
	private void send() {
		final ValvobexMessage message = new ValvobexMessage();
		message.fromUserId = ValvobexPreferences.instance.userInfo.userId;
		message.toUserId = partnerId;
		message.text = editText.getText().toString();
		if (message.text.trim().length() == 0)
			return;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				editText.setText("");
				adapter.add(message);
			}
		}).sendMessage(partnerId, message.text);
	}
}
