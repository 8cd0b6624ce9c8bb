package com.valvobex.features.invite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.general.ValvobexResources;

/**
 * The users the user does not follow yet, each with Follow; a followed user leaves the list once
 * the server has the follow.
 */
public class ValvobexFindFriendsRootActivity extends Activity {

	private Runnable observer = new Runnable() {

		@Override
		public void run() {
			showUsers();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_find_friends_root"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ValvobexFriendsController.instance.addDataObserver(observer);
		showUsers();
		ValvobexFriendsController.instance.updateUnfollowedFriends();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ValvobexFriendsController.instance.removeDataObserver(observer);
	}

	private void showUsers() {
		ViewGroup list = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexFindFriends"));
		list.removeAllViews();
		for (final ValvobexUser user : ValvobexFriendsController.instance.unfollowedUsers) {
			View row = getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_user_item"), list, false);
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"))).setText(user.getName());
			row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemFollow")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View aView) {
					aView.setEnabled(false);
					ValvobexFriendsController.instance.follow(user.userId);
				}
			});
			list.addView(row);
		}
		findViewById(ValvobexResources.getResourceId("id/valvobexSuggestionsNoUsersLayout")).setVisibility(
				ValvobexFriendsController.instance.unfollowedUsers.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
