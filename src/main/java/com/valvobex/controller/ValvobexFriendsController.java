package com.valvobex.controller;

public class ValvobexFriendsController {

	public static ValvobexFriendsController instance = new ValvobexFriendsController();

	public void updateUnfollowedFriends() {
	}

	public int getUnfollowedUsersNumber() {
		return 0;
	}

	public int getNearByUsersNumber() {
		return 0;
	}
}
