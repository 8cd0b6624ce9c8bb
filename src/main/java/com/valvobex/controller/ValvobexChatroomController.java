package com.valvobex.controller;

public class ValvobexChatroomController {

	public static ValvobexChatroomController instance = new ValvobexChatroomController();

	public void getDataIfNecessary() {
	}

	public void getTopics(boolean force) {
	}

	public void resetGotData() {
	}

	public int getNewTopicsNumber() {
		return 0;
	}
}
