/*
 * One activity-feed post as the getFeed answer lists it, filled in by Gson.
 */
package com.valvobex.api;

public class ValvobexFeed {
	public long id;
	public String userId;
	public String userName;
	public String message;
	public String descriptionImageUrl;
	public String descriptionText;
	public String descriptionSubText;
	public String actionVerb;
	public String actionId;
	public long time;
}
