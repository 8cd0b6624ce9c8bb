/*
 * Each public method names a server action and the kind of answer it expects. send builds the JSON
 * body on the caller's thread, post runs the HTTP exchange on the shared executor, and deliver
 * moves back to the main looper to parse the result by kind and call the listener. The static
 * serverUrl, executor and gson are shared by every instance, while each instance keeps one
 * listener for all calls made through it. serverUrl has to be set before a queued request runs,
 * because post reads it only then.
 */
package com.valvobex.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valvobex.ValvobexLikeButton.ValvobexLikeObjectType;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One method per server call. Each sends the app id, the current user id and its own values as
 * JSON to serverUrl + the call's name, on the executor, and hands the answer to the listener on
 * the main thread: an answer {"error": WORD} goes to onError, {"result": ...} to the callback of
 * its kind. A method returns false, and sends nothing, while there is no user id yet.
 */
public class ValvobexProtocolWrapper {

	/**
	 * The server's address. ValvobexHelper.init sets it from string/valvobex_server_url unless it
	 * is set already.
	 */
	public static String serverUrl;
	/**
	 * Where the requests run; a single background thread.
	 */
	public static Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * One Gson for both directions: request values into JSON trees, and answer results into model
	 * objects.
	 */
	private static final Gson gson = new Gson();
	/**
	 * Gets the answers of every call made through this instance; when it is null, the request is
	 * still sent but deliver drops the answer.
	 */
	private ValvobexEventListener listener;

	public ValvobexProtocolWrapper(ValvobexEventListener aListener) {
		listener = aListener;
	}

	public boolean getUserData() {
		return send("getUserData", "userData");
	}

	public boolean getUser(String anUserId) {
		return send("getUser", "user", "otherUserId", anUserId);
	}

	public boolean getLikes(String anObjectId) {
		return send("getLikes", "likes", "objectId", anObjectId);
	}

	public boolean like(String anObjectId, ValvobexLikeObjectType anObjectType, String anObjectDesc) {
		return send("like", "done", "objectId", anObjectId, "objectType", anObjectType, "objectDesc", anObjectDesc);
	}

	public boolean unlike(String anObjectId) {
		return send("unlike", "done", "objectId", anObjectId);
	}

	public boolean sendJoinedFeed() {
		return send("sendJoinedFeed", "done");
	}

	/**
	 * The social and email login and signUp calls all expect kind userId, so their result string
	 * goes to onUserCreated.
	 */
	public boolean login(long aSocialId, int aMethod) {
		return send("socialLogin", "userId", "socialId", aSocialId, "method", aMethod);
	}

	public boolean signUp(long aSocialId, int aMethod, ValvobexUser anUser) {
		return send("socialSignUp", "userId", "socialId", aSocialId, "method", aMethod, "user", anUser);
	}

	public boolean login(String anEmail, String aPassword) {
		return send("login", "userId", "email", anEmail, "password", aPassword);
	}

	public boolean signUp(String anEmail, String aPassword, ValvobexUser anUser) {
		return send("signUp", "userId", "email", anEmail, "password", aPassword, "user", anUser);
	}

	public boolean connectSocial(long aSocialId, int aMethod, ValvobexUser anUser, boolean aReplaceUserData, boolean aForce) {
		return send("connectSocial", "done", "socialId", aSocialId, "method", aMethod, "user", anUser,
				"replaceUserData", aReplaceUserData, "force", aForce);
	}

	public boolean disconnectSocial(int aMethod) {
		return send("disconnectSocial", "done", "method", aMethod);
	}

	public boolean setUserData(ValvobexUser anUser) {
		return send("setUserData", "done", "user", anUser);
	}

	public boolean signOut() {
		return send("signOut", "done");
	}

	public boolean getFeed() {
		return send("getFeed", "feed");
	}

	public boolean sendFeed(String aMessage, String aDescriptionImageUrl, String aDescriptionText, String aDescriptionSubText, String anActionVerb, String anActionId) {
		return send("sendFeed", "done", "message", aMessage, "descriptionImageUrl", aDescriptionImageUrl, "descriptionText", aDescriptionText,
				"descriptionSubText", aDescriptionSubText, "actionVerb", anActionVerb, "actionId", anActionId);
	}

	public boolean getInbox() {
		return send("getInbox", "inbox");
	}

	/**
	 * The messages between the user and the other user, oldest first; the server marks the other
	 * user's messages read.
	 */
	public boolean getMessages(String anOtherUserId) {
		return send("getMessages", "messages", "otherUserId", anOtherUserId);
	}

	public boolean sendMessage(String anOtherUserId, String aText) {
		return send("sendMessage", "done", "otherUserId", anOtherUserId, "text", aText);
	}

	public boolean getTopics() {
		return send("getTopics", "topics");
	}

	public boolean sendTopic(String aText) {
		return send("sendTopic", "done", "text", aText);
	}

	/**
	 * getUnfollowedUsers and getNearbyUsers share kind users, so both end in gotUsers; a listener
	 * used for both calls cannot tell the answers apart by callback.
	 */
	public boolean getUnfollowedUsers() {
		return send("getUnfollowedUsers", "users");
	}

	public boolean follow(String anOtherUserId) {
		return send("follow", "done", "otherUserId", anOtherUserId);
	}

	public boolean setLocation(double aLatitude, double aLongitude) {
		return send("setLocation", "done", "latitude", aLatitude, "longitude", aLongitude);
	}

	public boolean getNearbyUsers() {
		return send("getNearbyUsers", "users");
	}

	public boolean getQuiz() {
		return send("getQuiz", "quiz");
	}

	public boolean sendScore(int aScore) {
		return send("sendScore", "done", "score", aScore);
	}

	public boolean getScores() {
		return send("getScores", "scores");
	}

	public boolean sendFeedback(String aText) {
		return send("sendFeedback", "done", "text", aText);
	}

	public boolean getBanner() {
		return send("getBanner", "banner");
	}

	/**************************************************************
	 * I N T E R N A L
	 **************************************************************/

	private boolean send(final String action, final String kind, Object... keysAndValues) {
		// Read when the request is built, so a user switch after this call does not change a
		// request already queued.
		String userId = ValvobexPreferences.instance.userInfo.userId;
		// With no user id nothing is queued and the listener is never called.
		if (userId == null)
			return false;
		// The body always starts with appId, userId and deviceId; a call's own key with one of
		// these names would replace it, since JsonObject.add overwrites.
		final JsonObject request = new JsonObject();
		request.addProperty("appId", ValvobexPreferences.appId);
		request.addProperty("userId", userId);
		request.addProperty("deviceId", ValvobexPreferences.instance.userInfo.deviceId);
		// keysAndValues alternates key and value, so its length must be even and every even slot
		// must be a String. Gson turns each value into a tree: a ValvobexUser becomes a nested
		// object, and a null becomes JSON null. Example: getUser("u7") sends appId, userId,
		// deviceId and otherUserId "u7".
		for (int i = 0; i < keysAndValues.length; i += 2)
			request.add((String)keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
		// The single-thread executor runs requests one after another in the order they were
		// queued, so their answers reach deliver in that order too.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				JsonObject answer;
				// Any failure, whether the connection, an unreadable body or a body that is not a
				// JSON object, becomes an error answer, so the listener still hears back through
				// onError.
				try {
					answer = post(action, request);
				} catch (Exception e) {
					ValvobexLogger.e("Request " + action + " failed", e);
					answer = new JsonObject();
					answer.addProperty("error", "CONNECTION_FAILED");
				}
				deliver(kind, answer);
			}
		});
		// True only means the request was queued, not that the server accepted it.
		return true;
	}

	/**
	 * Posts the body to serverUrl + action and parses the reply as a JSON object; it throws on any
	 * network or parse failure.
	 */
	private static JsonObject post(String action, JsonObject request) throws Exception {
		if (ValvobexHelper.debugMode)
			ValvobexLogger.d("request " + action + " " + request);
		// The action name is appended to serverUrl with no separator.
		HttpURLConnection connection = (HttpURLConnection)new URL(serverUrl + action).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// From status 400 up, the error stream is read instead, so an error body such as {"error":
		// ...} still reaches onError with its own word.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		if (ValvobexHelper.debugMode)
			ValvobexLogger.d("answer " + action + " " + body);
		return JsonParser.parseString(body).getAsJsonObject();
	}

	/**
	 * Called on the executor thread; parsing and the callback are posted to the main looper, so
	 * listeners can touch views and controller state.
	 */
	private void deliver(final String kind, final JsonObject answer) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (answer.has("error")) {
					listener.onError(answer.get("error").getAsString());
					return;
				}
				JsonElement result = answer.get("result");
				// The kind chosen by the public method, not anything in the answer, picks the
				// callback; "done" and any kind not listed end in onDone.
				switch (kind) {
				// The userData result is an object holding user and applicationData, each parsed
				// into its own class.
				case "userData":
					listener.gotUserData(gson.fromJson(result.getAsJsonObject().get("user"), ValvobexUser.class),
							gson.fromJson(result.getAsJsonObject().get("applicationData"), ValvobexApplicationData.class));
					break;
				case "userId":
					listener.onUserCreated(result.getAsString());
					break;
				case "user":
					listener.gotUser(gson.fromJson(result, ValvobexUser.class));
					break;
				case "likes":
					listener.gotLikes(gson.fromJson(result, ValvobexLikeObject.class));
					break;
				case "feed":
					listener.gotFeed(list(result, ValvobexFeed.class));
					break;
				case "inbox":
					listener.gotInbox(list(result, ValvobexConversation.class));
					break;
				case "messages":
					listener.gotMessages(list(result, ValvobexMessage.class));
					break;
				case "topics":
					listener.gotTopics(list(result, ValvobexTopic.class));
					break;
				case "users":
					listener.gotUsers(list(result, ValvobexUser.class));
					break;
				case "quiz":
					listener.gotQuiz(gson.fromJson(result, ValvobexQuiz.class));
					break;
				case "scores":
					listener.gotScores(list(result, ValvobexScore.class));
					break;
				case "banner":
					listener.gotBanner(gson.fromJson(result, ValvobexApp.class));
					break;
				default:
					listener.onDone();
				}
			}
		});
	}

	/**
	 * getParameterized builds List<aClass> at run time, so Gson creates elements of aClass rather
	 * than generic maps.
	 */
	private static <T> List<T> list(JsonElement result, Class<T> aClass) {
		return gson.fromJson(result, TypeToken.getParameterized(List.class, aClass).getType());
	}
}
