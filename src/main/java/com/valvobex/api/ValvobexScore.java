/*
 * One user's score in the list that getScores answers with.
 */
package com.valvobex.api;

public class ValvobexScore {
	public String userId;
	public String userName;
	public int score;
}
