package com.valvobex.general;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The device's side of the user: its ids, the social network profiles it signed in with, and the
 * liked objects.
 */
public class ValvobexUserInfo {
	public String userId;
	public String deviceId;
	public String emailDisplayName;
	public String emailPhotoUrl;
	public long facebookId;
	public String facebookFirstName;
	public String facebookLastName;
	public String facebookGender;
	public String facebookLocation;
	public String facebookPhotoUrl;
	public long twitterId;
	public String twitterDisplayName;
	public String twitterLocation;
	public String twitterPhotoUrl;
	/**
	 * The ValvobexSocialNetworkUser.Network ordinal whose profile the user shows.
	 */
	public int useNetwork = -1;
	/**
	 * Counts the changes of the user's messages the device has seen.
	 */
	public int messagesChangeNumber;
	/**
	 * The number of new messages from each other user.
	 */
	public HashMap<String, Integer> newMessagesMap = new HashMap<String, Integer>();
	/**
	 * The newest post and topic the user has seen.
	 */
	public long lastSeenFeedId;
	public long lastSeenTopicId;
	private HashSet<String> likedObjects = new HashSet<String>();

	public void resetNewMessagesMap() {
		newMessagesMap.clear();
	}

	public boolean getObjectLiked(String anObjectId) {
		return likedObjects.contains(anObjectId);
	}

	public void setObjectLiked(String anObjectId, boolean isLiked) {
		if (isLiked)
			likedObjects.add(anObjectId);
		else
			likedObjects.remove(anObjectId);
		ValvobexPreferences.instance.write();
	}
}
