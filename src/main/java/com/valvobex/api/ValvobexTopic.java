/*
 * One chat-room topic with its author, from the getTopics answer.
 */
package com.valvobex.api;

public class ValvobexTopic {
	public long id;
	public String userId;
	public String userName;
	public String text;
	public long time;
}
