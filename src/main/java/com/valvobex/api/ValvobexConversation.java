package com.valvobex.api;

/**
 * One inbox row: the partner, the last message between the two and how many of the partner's
 * messages are unread.
 */
public class ValvobexConversation {
	public String userId;
	public String userName;
	public String lastMessage;
	public long time;
	public int unread;
}
