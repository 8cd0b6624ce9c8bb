package com.valvobex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvobex.api.ValvobexConversation;
import com.valvobex.api.ValvobexFeed;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexScore;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.api.ValvobexUser;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the Valvobex SDK's server, which can't be had here: a small working replacement
 * that keeps users, likes, posts, messages, topics, follows, locations, scores and feedback in
 * memory and answers the SDK's calls from them. The app settings, the quiz and the banner app come
 * from valvobex-stub-data.json beside this folder. It listens on the loopback address only.
 * A request is a JSON object POSTed to /api/<call>; the answer is {"result": ...} or
 * {"error": WORD}.
 */
public class ValvobexStubServer {

	/**
	 * A user as the server keeps it.
	 */
	public static class Account {
		public ValvobexUser user;
		public String password;
		public double[] location;
		public Set<String> follows = new HashSet<String>();
		public int bestScore = -1;
	}

	static class StoredMessage extends ValvobexMessage {
		transient boolean read;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Set<String>> likes = new LinkedHashMap<String, Set<String>>();
	public final List<ValvobexFeed> feed = new ArrayList<ValvobexFeed>();
	public final List<ValvobexTopic> topics = new ArrayList<ValvobexTopic>();
	public final List<ValvobexMessage> messages = new ArrayList<ValvobexMessage>();
	public final List<String> feedback = new ArrayList<String>();
	private final JsonObject data;
	private final Gson gson = new Gson();
	private HttpServer server;
	private long lastId;

	public ValvobexStubServer() throws Exception {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/valvobex-stub-data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/**
	 * Starts a server on the loopback address; port 0 takes a free one.
	 */
	public static ValvobexStubServer start(int port) throws Exception {
		final ValvobexStubServer stub = new ValvobexStubServer();
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.createContext("/api/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) {
				stub.answer(exchange);
			}
		});
		stub.server.start();
		return stub;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) {
		try {
			String call = exchange.getRequestURI().getPath().substring("/api/".length());
			JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject answer = new JsonObject();
			try {
				Object result;
				synchronized (this) {
					result = handle(call, request);
				}
				answer.add("result", gson.toJsonTree(result));
			} catch (IllegalStateException e) {
				answer.addProperty("error", e.getMessage());
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private static IllegalStateException error(String word) {
		return new IllegalStateException(word);
	}

	private Object handle(String call, JsonObject request) {
		String userId = request.get("userId").getAsString();
		Account me = accounts.get(userId);
		if (me == null) {
			// an id the server has not seen is the device's anonymous user
			me = new Account();
			me.user = new ValvobexUser();
			me.user.userId = userId;
			accounts.put(userId, me);
		}
		switch (call) {
		case "getUserData": {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("user", me.user);
			JsonElement app = request.has("appId") ? data.getAsJsonObject("apps").get(request.get("appId").getAsString()) : null;
			result.put("applicationData", app != null ? app : new JsonObject());
			return result;
		}
		case "getUser":
			return account(string(request, "otherUserId")).user;
		case "getLikes": {
			ValvobexLikeObject likeObject = new ValvobexLikeObject();
			likeObject.objectId = string(request, "objectId");
			likeObject.numLikes = likers(likeObject.objectId).size();
			return likeObject;
		}
		case "like":
			return likers(string(request, "objectId")).add(userId);
		case "unlike":
			return likers(string(request, "objectId")).remove(userId);
		case "sendJoinedFeed":
			return post(me, "joined", null, null, null, "joined", null);
		case "socialLogin": {
			Account account = bySocialId(request.get("socialId").getAsLong(), request.get("method").getAsInt());
			if (account == null)
				throw error("USER_NOT_FOUND");
			return account.user.userId;
		}
		case "socialSignUp": {
			long socialId = request.get("socialId").getAsLong();
			int method = request.get("method").getAsInt();
			if (bySocialId(socialId, method) != null)
				throw error("USER_ALREADY_SIGNED_UP");
			Account account = newAccount(request);
			setSocialId(account.user, method, socialId);
			return account.user.userId;
		}
		case "login": {
			Account account = byEmail(string(request, "email"));
			if (account == null)
				throw error("USER_NOT_FOUND");
			if (!account.password.equals(string(request, "password")))
				throw error("WRONG_PASSWORD");
			return account.user.userId;
		}
		case "signUp": {
			if (byEmail(string(request, "email")) != null)
				throw error("EMAIL_TAKEN");
			Account account = newAccount(request);
			account.user.email = string(request, "email");
			account.password = string(request, "password");
			return account.user.userId;
		}
		case "connectSocial": {
			long socialId = request.get("socialId").getAsLong();
			int method = request.get("method").getAsInt();
			Account other = bySocialId(socialId, method);
			if (other != null && other != me) {
				if (!request.get("force").getAsBoolean())
					throw error("SOCIAL_USER_CONTRADICTION");
				setSocialId(other.user, method, 0);
			}
			setSocialId(me.user, method, socialId);
			if (request.get("replaceUserData").getAsBoolean())
				copyProfile(request, me.user);
			return true;
		}
		case "disconnectSocial":
			setSocialId(me.user, request.get("method").getAsInt(), 0);
			return true;
		case "setUserData": {
			// a partial update: a field the request leaves out stays as the server has it
			JsonObject profile = gson.toJsonTree(me.user).getAsJsonObject();
			for (Map.Entry<String, JsonElement> field : request.getAsJsonObject("user").entrySet())
				profile.add(field.getKey(), field.getValue());
			request.add("user", profile);
			copyProfile(request, me.user);
			return true;
		}
		case "signOut":
			return true;
		case "getFeed":
			return newestFirst(feed);
		case "sendFeed":
			return post(me, string(request, "message"), string(request, "descriptionImageUrl"), string(request, "descriptionText"),
					string(request, "descriptionSubText"), string(request, "actionVerb"), string(request, "actionId"));
		case "getInbox":
			return inbox(userId);
		case "getMessages": {
			String otherUserId = string(request, "otherUserId");
			List<ValvobexMessage> between = new ArrayList<ValvobexMessage>();
			for (ValvobexMessage message : messages)
				if (message.fromUserId.equals(userId) && message.toUserId.equals(otherUserId)
						|| message.fromUserId.equals(otherUserId) && message.toUserId.equals(userId)) {
					between.add(message);
					if (message.toUserId.equals(userId))
						((StoredMessage)message).read = true;
				}
			return between;
		}
		case "sendMessage": {
			StoredMessage message = new StoredMessage();
			message.fromUserId = userId;
			message.toUserId = account(string(request, "otherUserId")).user.userId;
			message.text = string(request, "text");
			message.time = System.currentTimeMillis();
			return messages.add(message);
		}
		case "getTopics":
			return newestFirst(topics);
		case "sendTopic": {
			ValvobexTopic topic = new ValvobexTopic();
			topic.id = ++lastId;
			topic.userId = userId;
			topic.userName = me.user.getName();
			topic.text = string(request, "text");
			topic.time = System.currentTimeMillis();
			return topics.add(topic);
		}
		case "getUnfollowedUsers": {
			List<ValvobexUser> users = new ArrayList<ValvobexUser>();
			for (Account account : accounts.values())
				if (account != me && !me.follows.contains(account.user.userId))
					users.add(account.user);
			return users;
		}
		case "follow":
			return me.follows.add(account(string(request, "otherUserId")).user.userId);
		case "setLocation":
			me.location = new double[] { request.get("latitude").getAsDouble(), request.get("longitude").getAsDouble() };
			return true;
		case "getNearbyUsers":
			return nearby(me);
		case "getQuiz":
			return data.get("quiz");
		case "sendScore":
			me.bestScore = Math.max(me.bestScore, request.get("score").getAsInt());
			return true;
		case "getScores":
			return scores();
		case "sendFeedback": {
			String text = string(request, "text");
			if (text == null || text.trim().length() == 0)
				throw error("EMPTY_TEXT");
			return feedback.add(text);
		}
		case "getBanner":
			return data.get("banner");
		}
		throw error("UNKNOWN_CALL");
	}

	private static String string(JsonObject request, String key) {
		JsonElement value = request.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private Account account(String userId) {
		Account account = accounts.get(userId);
		if (account == null)
			throw error("USER_NOT_FOUND");
		return account;
	}

	private Set<String> likers(String objectId) {
		if (!likes.containsKey(objectId))
			likes.put(objectId, new HashSet<String>());
		return likes.get(objectId);
	}

	private Account newAccount(JsonObject request) {
		Account account = new Account();
		account.user = new ValvobexUser();
		account.user.userId = "u" + (++lastId);
		copyProfile(request, account.user);
		accounts.put(account.user.userId, account);
		return account;
	}

	private void copyProfile(JsonObject request, ValvobexUser user) {
		ValvobexUser profile = gson.fromJson(request.get("user"), ValvobexUser.class);
		user.appId = profile.appId;
		user.firstName = profile.firstName;
		user.lastName = profile.lastName;
		user.gender = profile.gender;
		user.city = profile.city;
		user.photoUrl = profile.photoUrl;
	}

	private static void setSocialId(ValvobexUser user, int method, long socialId) {
		if (method == 2)
			user.facebookId = socialId;
		else if (method == 3)
			user.twitterId = socialId;
	}

	private Account bySocialId(long socialId, int method) {
		for (Account account : accounts.values()) {
			Long id = method == 2 ? account.user.facebookId : method == 3 ? account.user.twitterId : null;
			if (id != null && id == socialId)
				return account;
		}
		return null;
	}

	private Account byEmail(String email) {
		for (Account account : accounts.values())
			if (account.user.email != null && account.user.email.equalsIgnoreCase(email))
				return account;
		return null;
	}

	private boolean post(Account me, String message, String imageUrl, String text, String subText, String verb, String actionId) {
		ValvobexFeed post = new ValvobexFeed();
		post.id = ++lastId;
		post.userId = me.user.userId;
		post.userName = me.user.getName();
		post.message = message;
		post.descriptionImageUrl = imageUrl;
		post.descriptionText = text;
		post.descriptionSubText = subText;
		post.actionVerb = verb;
		post.actionId = actionId;
		post.time = System.currentTimeMillis();
		me.user.numFeeds++;
		return feed.add(post);
	}

	private static <T> List<T> newestFirst(List<T> items) {
		List<T> copy = new ArrayList<T>(items);
		Collections.reverse(copy);
		return copy;
	}

	private List<ValvobexConversation> inbox(String userId) {
		Map<String, ValvobexConversation> conversations = new LinkedHashMap<String, ValvobexConversation>();
		for (ValvobexMessage message : newestFirst(messages)) {
			String partner = message.fromUserId.equals(userId) ? message.toUserId : message.toUserId.equals(userId) ? message.fromUserId : null;
			if (partner == null)
				continue;
			ValvobexConversation conversation = conversations.get(partner);
			if (conversation == null) {
				conversation = new ValvobexConversation();
				conversation.userId = partner;
				conversation.userName = account(partner).user.getName();
				conversation.lastMessage = message.text;
				conversation.time = message.time;
				conversations.put(partner, conversation);
			}
			if (message.toUserId.equals(userId) && !((StoredMessage)message).read)
				conversation.unread++;
		}
		return new ArrayList<ValvobexConversation>(conversations.values());
	}

	private List<ValvobexUser> nearby(Account me) {
		List<ValvobexUser> users = new ArrayList<ValvobexUser>();
		if (me.location == null)
			return users;
		double range = data.get("radarRangeKm").getAsDouble();
		for (Account account : accounts.values()) {
			if (account == me || account.location == null)
				continue;
			double distance = distanceKm(me.location, account.location);
			if (distance <= range) {
				ValvobexUser user = gson.fromJson(gson.toJson(account.user), ValvobexUser.class);
				user.distance = distance;
				users.add(user);
			}
		}
		Collections.sort(users, new Comparator<ValvobexUser>() {

			@Override
			public int compare(ValvobexUser a, ValvobexUser b) {
				return Double.compare(a.distance, b.distance);
			}
		});
		return users;
	}

	/**
	 * The great-circle distance between two latitude/longitude points.
	 */
	static double distanceKm(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private List<ValvobexScore> scores() {
		List<ValvobexScore> scores = new ArrayList<ValvobexScore>();
		for (Account account : accounts.values())
			if (account.bestScore >= 0) {
				ValvobexScore score = new ValvobexScore();
				score.userId = account.user.userId;
				score.userName = account.user.getName();
				score.score = account.bestScore;
				scores.add(score);
			}
		Collections.sort(scores, new Comparator<ValvobexScore>() {

			@Override
			public int compare(ValvobexScore a, ValvobexScore b) {
				return b.score - a.score;
			}
		});
		return scores;
	}
}
