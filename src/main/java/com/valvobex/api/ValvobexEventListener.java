/*
 * A ValvobexProtocolWrapper calls one of these per request it sent: onError for an error answer or
 * a failed connection, onDone for calls whose answer carries no data, and otherwise the got method
 * or onUserCreated that matches the call. Subclasses override only what their calls need.
 */
package com.valvobex.api;

import java.util.List;

/**
 * Receives the answers of a ValvobexProtocolWrapper call, on the main thread. Each callback does
 * nothing unless overridden.
 */
public abstract class ValvobexEventListener {

	public void onDone() {
	}

	public void onError(String error) {
	}

	public void onUserCreated(String userId) {
	}

	public void gotUserData(ValvobexUser user, ValvobexApplicationData applicationData) {
	}

	public void gotUser(ValvobexUser user) {
	}

	public void gotLikes(ValvobexLikeObject likeObject) {
	}

	public void gotFeed(List<ValvobexFeed> feed) {
	}

	public void gotInbox(List<ValvobexConversation> conversations) {
	}

	public void gotMessages(List<ValvobexMessage> messages) {
	}

	public void gotTopics(List<ValvobexTopic> topics) {
	}

	public void gotUsers(List<ValvobexUser> users) {
	}

	public void gotQuiz(ValvobexQuiz quiz) {
	}

	public void gotScores(List<ValvobexScore> scores) {
	}

	public void gotBanner(ValvobexApp app) {
	}
}
