/*
 * Shows ValvobexFriendsController's unfollowedUsers as rows built by hand into a ViewGroup.
 * loadData asks the controller to update that list. showData rebuilds every row from the list and
 * toggles the no-users layout. getController gives the same controller to the ValvobexDataActivity
 * base.
 */
package com.valvobex.features.invite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexDataController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.features.ValvobexDataActivity;
import com.valvobex.general.ValvobexResources;

/**
 * The users the user does not follow yet, each with Follow; a followed user leaves the list once
 * the server has the follow.
 */
public class ValvobexFindFriendsRootActivity extends ValvobexDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_find_friends_root"));
	}

	@Override
	protected ValvobexDataController getController() {
		return ValvobexFriendsController.instance;
	}

	@Override
	protected void loadData() {
		ValvobexFriendsController.instance.updateUnfollowedFriends();
	}

	@Override
	protected void showData() {
		ViewGroup list = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexFindFriends"));
		// Each showData call starts from an empty container, so rows never pile up across
		// refreshes.
		list.removeAllViews();
		for (final ValvobexUser user : ValvobexFriendsController.instance.unfollowedUsers) {
			View row = getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_user_item"), list, false);
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"))).setText(user.getName());
			row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemFollow")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View aView) {
					// Disabling the tapped button stops a second follow request for the same user
					// while the first is pending. The row is dropped only when showData runs again
					// on data that no longer contains that user.
					aView.setEnabled(false);
					ValvobexFriendsController.instance.follow(user.userId);
				}
			});
			list.addView(row);
		}
		// The no-users layout is shown exactly when the list is empty and is hidden with GONE
		// otherwise.
		findViewById(ValvobexResources.getResourceId("id/valvobexSuggestionsNoUsersLayout")).setVisibility(
				ValvobexFriendsController.instance.unfollowedUsers.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
