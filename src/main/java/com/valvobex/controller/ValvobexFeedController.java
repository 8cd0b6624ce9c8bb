package com.valvobex.controller;

public class ValvobexFeedController {

	public static ValvobexFeedController instance = new ValvobexFeedController();

	public void getDataIfNecessary() {
	}

	public void getFeed(boolean force) {
	}

	public int getNewMessagesNumber() {
		return 0;
	}
}
