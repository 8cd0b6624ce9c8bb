/*
 * Builds the static parts once in onCreate and keeps the rest current through refresh. refresh
 * runs on each resume, and the user observer runs it again whenever the user changes while the
 * screen is in front. refresh reads ValvobexPreferences.instance.user and closes the screen once
 * that user is missing or anonymous.
 */
package com.valvobex.features.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexUserObserver;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexSignUpUtils;

/**
 * The signed-in user: name, posts, the share-activities choice and a sign-out per connected
 * method (1 email, 2 Facebook, 3 Twitter). Closes when the user turns anonymous.
 */
public class ValvobexMyProfileActivity extends Activity {

	/**
	 * Only onUserChanged matters here and a reset start is ignored. The refresh it triggers
	 * finishes the screen if the user has turned anonymous.
	 */
	private ValvobexUserObserver userObserver = new ValvobexUserObserver() {

		@Override
		public void onUserChanged(boolean fromServer) {
			refresh();
		}

		@Override
		public void onResetStarted() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_profile"));
		CheckBox share = (CheckBox)view("valvobexPanelProfileShareCheckbox");
		// The saved choice is set before the listener is attached, so this initial setChecked does
		// not trigger a write.
		share.setChecked(ValvobexPreferences.instance.shareActivities);
		share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButton, boolean isChecked) {
				ValvobexPreferences.instance.shareActivities = isChecked;
				ValvobexPreferences.instance.write();
			}
		});
		String[] methods = { "Email", "Facebook", "Twitter" };
		for (int i = 0; i < methods.length; i++) {
			// The copy is needed because the anonymous listener can only capture an effectively
			// final value. Index 1, for example, gives method 2 and the id
			// valvobexPanelProfileFacebookSignOut.
			final int method = i + 1;
			view("valvobexPanelProfile" + methods[i] + "SignOut").setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View aView) {
					ValvobexSignUpUtils.signOut(ValvobexMyProfileActivity.this, method);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The observer is added on resume and removed on pause, so it is registered only while the
		// screen is visible. The direct refresh picks up changes made while the screen was paused.
		ValvobexController.addUserObserver(userObserver);
		refresh();
	}

	@Override
	protected void onPause() {
		ValvobexController.removeUserObserver(userObserver);
		super.onPause();
	}

	private View view(String anId) {
		return findViewById(ValvobexResources.getResourceId("id/" + anId));
	}

	private void show(String anId, boolean isShown) {
		view(anId).setVisibility(isShown ? View.VISIBLE : View.GONE);
	}

	private void refresh() {
		ValvobexUser user = ValvobexPreferences.instance.user;
		// Returning right after finish keeps refresh from touching the user's fields when there is
		// no signed-in user.
		if (user == null || user.isAnonymous()) {
			finish();
			return;
		}
		((TextView)view("valvobexUserName")).setText(user.getName());
		((TextView)view("valvobexPosts")).setText(getString(ValvobexResources.getResourceId("string/valvobex_text_posts_title")) + ": " + user.numFeeds);
		((TextView)view("valvobexPanelProfileEmailSignedText")).setText(user.email);
		// Each sign-out section is visible only while that connection exists and is GONE
		// otherwise.
		show("valvobexPanelProfileEmailSigned", ValvobexPreferences.isConnectedToEmail());
		show("valvobexPanelProfileFacebookSigned", ValvobexPreferences.isUserConnectedToFacebook());
		show("valvobexPanelProfileTwitterSigned", ValvobexPreferences.isUserConnectedToTwitter());
	}
}
