package com.valvobex.api;

public class ValvobexUser {
	public String appId;
	public String userId;
	public String email;
	public String firstName;
	public String lastName;
	public String gender;
	public String city;
	public String photoUrl;
	public Long facebookId;
	public Long twitterId;
	public int numFeeds;
	/**
	 * Kilometres from the device, set only in the radar's answer.
	 */
	public Double distance;

	/**
	 * A user with no email and no social network.
	 */
	public boolean isAnonymous() {
		return (email == null || email.length() == 0) && (facebookId == null || facebookId == 0)
				&& (twitterId == null || twitterId == 0);
	}

	public String getName() {
		String name = (firstName == null ? "" : firstName) + (lastName == null || lastName.length() == 0 ? "" : " " + lastName);
		return name.length() == 0 ? "Guest" : name;
	}
}
