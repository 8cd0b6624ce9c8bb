/*
 * Holds two lists fed by separate requests: load fires both, and each answer replaces its own list
 * and runs dataChanged, so observers run once per answer. Only the unfollowed users' answer sets
 * gotData, so getDataIfNecessary can treat the data as come while the nearby list is still the old
 * one.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the user does not follow yet, and the users near the device, nearest first.
 */
public class ValvobexFriendsController extends ValvobexDataController {

	public static ValvobexFriendsController instance = new ValvobexFriendsController();
	public List<ValvobexUser> unfollowedUsers = new ArrayList<ValvobexUser>();
	public List<ValvobexUser> nearByUsers = new ArrayList<ValvobexUser>();

	@Override
	protected void load() {
		updateUnfollowedFriends();
		updateNearByUsers();
	}

	public void updateUnfollowedFriends() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotUsers(List<ValvobexUser> users) {
				unfollowedUsers = users;
				gotData = true;
				dataChanged();
			}
		}).getUnfollowedUsers();
	}

	public void updateNearByUsers() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotUsers(List<ValvobexUser> users) {
				nearByUsers = users;
				dataChanged();
			}
		}).getNearbyUsers();
	}

	/**
	 * Follows the user; the unfollowed users are loaded again once the server has it.
	 */
	public void follow(String anUserId) {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				// Only the unfollowed list is loaded again; the nearby list stays as it is.
				updateUnfollowedFriends();
			}
		}).follow(anUserId);
	}

	/**
	 * Counts are the list sizes, so both are zero before the first answers.
	 */
	public int getUnfollowedUsersNumber() {
		return unfollowedUsers.size();
	}

	public int getNearByUsersNumber() {
		return nearByUsers.size();
	}
}
