package com.valvobex.controller;

public class ValvobexInboxController {

	public static ValvobexInboxController instance = new ValvobexInboxController();

	public void getDataIfNecessary() {
	}

	public void getInbox(boolean force) {
	}

	public void resetGotData() {
	}

	public int getNewChatsNumber() {
		return 0;
	}
}
