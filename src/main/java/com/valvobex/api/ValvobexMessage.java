/*
 * One chat message between two users, from the getMessages answer.
 */
package com.valvobex.api;

public class ValvobexMessage {
	public String fromUserId;
	public String toUserId;
	public String text;
	public long time;
}
