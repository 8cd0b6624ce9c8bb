/*
 * Drives the app's account flows and profile-photo handling through static methods that share
 * state in the ValvobexPreferences singleton. Email, Facebook and Twitter sign-up and login store
 * the submitted profile in userInfo and persist it. They then send a request through a
 * ValvobexProtocolWrapper whose listener, on success, calls resetUser to switch the stored user id
 * and refetch data, then notifies the caller's ValvobexSignUpListener and sends a login broadcast.
 * Connect calls instead update the current profile. The method code is 1 for email, 2 for Facebook
 * and 3 for Twitter throughout. The photo helpers turn a picker or camera result into a cropped,
 * rotated bitmap and a Base64 string.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.profile.ValvobexSignUpListener;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class consists of static methods used in the sign-up/sign-in process,
 * and methods used to manipulate photos.
 */
public class ValvobexSignUpUtils {

	/**
	 * Target size used by scaleAndCrop: the width is fixed to THUMBNAIL_WIDTH and the height is
	 * THUMBNAIL_HEIGHT times the image's aspect ratio. The final square crop can therefore be
	 * smaller than 200 on both sides (see the worked numbers in scaleAndCrop).
	 */
	public static final int THUMBNAIL_HEIGHT = 200;
	public static final int THUMBNAIL_WIDTH = 200;

	/**
	 * Resets the user to a new user data
	 * 
	 * @param userId
	 *            ID of the new user
	 * @param isSignUp
	 *            Is the new user signed up or just logged in.
	 * @param method
	 *            The network method from which the user came from.
	 */
	public static void resetUser(String userId,
			boolean isSignUp, int method) {
		// Message counters are cleared before the new id is stored, so nothing counted for the
		// previous account carries over. The write persists these changes before any sign-up task
		// or fetch starts.
		ValvobexPreferences.instance.userInfo.messagesChangeNumber = 0;
		ValvobexPreferences.instance.userInfo.resetNewMessagesMap();
		ValvobexPreferences.instance.userInfo.userId = userId;
		ValvobexPreferences.instance.write();
		// Sign-up tasks run only for new accounts. They may post a joined feed and copy the social
		// id from userInfo into the stored user.
		if (isSignUp)
			performSignUpTasks(method);
		// Cached users are dropped and reset observers are notified first, before the forced
		// fetches for the new account are requested.
		ValvobexUserRepository.instance.clear();
		ValvobexController.notifyResetStartedObservers();
		ValvobexController.instance.getUserData(true);
		// The got-data flags are cleared on the inbox and chatroom controllers before their forced
		// fetches; the feed controller gets no such reset here.
		ValvobexInboxController.instance.resetGotData();
		ValvobexChatroomController.instance.resetGotData();
		ValvobexInboxController.instance.getInbox(true);
		ValvobexChatroomController.instance.getTopics(true);
		ValvobexFeedController.instance.getFeed(true);
	}

	/**
	 * Post joined feed and sets the signed user networks.
	 * 
	 * @param method
	 *            The network method from which the user came from.
	 */
	private static void performSignUpTasks(int method) {
		// The joined feed is posted only while the stored user is still anonymous, only if no
		// login has happened before, and only when both activity sharing and the app's
		// autoPostJoined setting are on. numFeeds is raised locally alongside the post.
		if (ValvobexPreferences.instance.user.isAnonymous()) {
			if (!ValvobexPreferences.instance.everLoggedIn
					&& ValvobexPreferences.instance.shareActivities
					&& ValvobexPreferences.instance.applicationData.autoPostJoined) {
				ValvobexPreferences.instance.user.numFeeds++;
				new ValvobexProtocolWrapper(null).sendJoinedFeed();
			}
			// Set for every anonymous user reaching here, whether or not the feed was posted, so a
			// later sign-up from an anonymous state skips the post.
			ValvobexPreferences.instance.everLoggedIn = true;

		}
		// Copies the social id that the caller stored in userInfo before the request into the
		// current user; method 1 copies nothing.
		if (method == 2) {
			ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
		}
		ValvobexPreferences.instance.write();

	}

	/**
	 * Logs in again with the Facebook (2) or Twitter (3) id already held in userInfo, without new
	 * profile data; any other method sends id 0. On success the account is reset as a login, with
	 * no sign-up tasks, then the listener and the login broadcast follow.
	 */
	public static void loginWithKnownDetails(final int method,
			final ValvobexSignUpListener listener) {
		long socialId = 0;
		if (method == 2) {
			socialId = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			socialId = ValvobexPreferences.instance.userInfo.twitterId;
		}
		// socialId is reassigned above, so the anonymous listener needs this final copy to capture
		// it.
		final long finalSocialId = socialId;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, false, method);
				listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, ""
						+ finalSocialId);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).login(socialId, method);
	}

	/**
	 * Signs up with the profile already stored in userInfo for the chosen network. Twitter
	 * supplies only a display name as firstName, a location and a photo, so lastName and gender
	 * stay at ValvobexUser defaults. Success resets with isSignUp true, which triggers
	 * performSignUpTasks.
	 */
	public static void signUpWithKnownDetails(final int method,
			final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		long socialId = 0;
		if (method == 2) {
			user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			socialId = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			socialId = ValvobexPreferences.instance.userInfo.twitterId;
		}
		final long finalSocialId = socialId;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, true, method);
				listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, ""
						+ finalSocialId);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).signUp(socialId, method, user);
	}

	/**
	 * Signs up with fresh profile data from a social network. The data is sent as a ValvobexUser,
	 * and is also stored in userInfo with useNetwork set and written before the request. That way
	 * performSignUpTasks, run from resetUser on success, copies the id saved here. Method 1 stores
	 * nothing and sends the fields without a social id.
	 */
	public static void signUp(final int method, final long id,
			final String firstName, final String lastName, final String gender,
			final String location, final String photoUrl,
			final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.firstName = firstName;
		user.lastName = lastName;
		user.gender = gender;
		user.city = location;
		user.photoUrl = photoUrl;

		if (method == 2) {
			user.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK
					.ordinal();
		} else if (method == 3) {
			user.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER
					.ordinal();
		}
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, true, method);
				listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, "" + id);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).signUp(id, method, user);
	}

	/**
	 * Stores the network profile the same way as the social signUp, but only the id and method go
	 * to the server, and success resets the account without sign-up tasks.
	 */
	public static void login(final int method, final long id,
			final String firstName, final String lastName, final String gender,
			final String location, final String photoUrl,
			final ValvobexSignUpListener listener) {
		if (method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK
					.ordinal();
		} else if (method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER
					.ordinal();
		}
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, false, method);
				listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, "" + id);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).login(id, method);
	}

	/**
	 * Links a social network to the current account instead of switching accounts: success arrives
	 * through onDone and resetUser is not called. The profile is stored in userInfo first; with
	 * replaceUserData the shown user profile is then overwritten from it.
	 */
	public static void connectSocial(final int method,
			final boolean replaceUserData, final long id,
			final String firstName, final String lastName, final String gender,
			final String location, final String photoUrl,
			final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.firstName = firstName;
		user.lastName = lastName;
		user.gender = gender;
		user.city = location;
		user.photoUrl = photoUrl;

		if (method == 2) {
			user.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK
					.ordinal();
		} else if (method == 3) {
			user.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER
					.ordinal();
		}
		ValvobexPreferences.instance.write();

		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				// The local profile is replaced only after the server accepts the connection, so a
				// failed request leaves the current name and photo unchanged. For Twitter,
				// lastName is blanked and gender is kept.
				if (replaceUserData) {
					if (method == 2) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
						ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
						ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
						ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK
								.ordinal();
					} else if (method == 3) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
						ValvobexPreferences.instance.user.lastName = "";
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
						ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER
								.ordinal();
					}
					ValvobexPreferences.instance.write();
				}
				// A connect yields no new user id, so the listener receives null.
				listener.onSuccess(null);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).connectSocial(id, method, user, replaceUserData, false);
	}

	/**
	 * Connects using the profile already in userInfo, so unlike connectSocial nothing is written
	 * before the request. Any method other than 2 or 3 sends id 0 with an empty profile. The last
	 * connectSocial argument is true here and false in connectSocial.
	 */
	public static void connectWithKnownDetails(final int method,
			final boolean replaceUserData, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		long socialId = 0;
		if (method == 2) {
			user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			socialId = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.lastName = "";
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			socialId = ValvobexPreferences.instance.userInfo.twitterId;
		}
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				if (replaceUserData) {
					if (method == 2) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
						ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
						ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
						ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK
								.ordinal();
					} else if (method == 3) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
						ValvobexPreferences.instance.user.lastName = "";
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
						ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER
								.ordinal();
					}
					ValvobexPreferences.instance.write();
				}
				listener.onSuccess(null);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).connectSocial(socialId, method, user, replaceUserData, true);
	}

	/**
	 * Makes a request to sign out from a social network, and if the user is not
	 * signed with an email so signs out from the application.
	 * 
	 * @param activity
	 *            The current activity.
	 * @param method
	 *            The network method from which the user came from.
	 */
	public static void signOut(final Activity activity, final int method) {
		// Acts only on the Yes button. With an email login, the chosen network is removed, or for
		// method 1 the whole account is signed out. Without email, a social network is removed
		// only if the other one stays connected; otherwise a full sign-out is done so the account
		// is not left with no login method.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (ValvobexPreferences.isConnectedToEmail()) {
						if (method == 3) {
							removeTwitter();
						} else if (method == 2) {
							removeFacebook();
						} else if (method == 1) {
							signOut(activity);
						}
					} else {
						if (method == 3) {
							if (ValvobexPreferences.isUserConnectedToFacebook()) {
								removeTwitter();
							} else {
								signOut(activity);
							}
						} else if (method == 2) {
							if (ValvobexPreferences.isUserConnectedToTwitter()) {
								removeFacebook();
							} else {
								signOut(activity);
							}
						}
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		// The network name fills the format placeholder of the sign-out message; for method 1 it
		// stays empty.
		String network = "";
		if (method == 2) {
			network = "Facebook";
		} else if (method == 3) {
			network = "Twitter";
		}

		ValvobexDisplayUtils
				.displayYesNoDialog(
						activity,
						activity.getString(ValvobexResources
								.getResourceId("string/valvobex_text_sign_out_title")),
						String.format(
								activity.getString(ValvobexResources
										.getResourceId("string/valvobex_text_social_network_sign_out_message")),
								network), activity
								.getString(ValvobexResources
										.getResourceId("string/valvobex_text_confirm_yes_button")),
						activity.getString(ValvobexResources
								.getResourceId("string/valvobex_text_cancel_button")),
						dialogClickListener);
	}

	/**
	 * Disconnects Twitter and picks the profile to show next. It uses Facebook data if Facebook is
	 * still linked with a nonzero id, else the stored email name and photo if both are non-empty,
	 * else blank fields. The Twitter id is cleared in both the request object and the stored user
	 * straight away.
	 */
	private static void removeTwitter() {
		final ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = ValvobexPreferences.instance.userInfo.userId;
		user.twitterId = 0L;
		ValvobexPreferences.instance.user.twitterId = 0L;

		if (ValvobexPreferences.isConnectedToFacebook()
				&& ValvobexPreferences.instance.user.facebookId != null
				&& ValvobexPreferences.instance.user.facebookId != 0) {
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
		} else if (ValvobexPreferences.isConnectedToEmail()) {
			if (ValvobexPreferences.instance.userInfo.emailDisplayName != null
					&& !ValvobexPreferences.instance.userInfo.emailDisplayName
							.equals("")
					&& ValvobexPreferences.instance.userInfo.emailPhotoUrl != null
					&& !ValvobexPreferences.instance.userInfo.emailPhotoUrl
							.equals("")) {
				user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				user.lastName = "";
				user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				user.city = "";
				user.gender = "";
				ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				ValvobexPreferences.instance.user.lastName = "";
				ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				ValvobexPreferences.instance.user.city = "";
				ValvobexPreferences.instance.user.gender = "";
			}
		} else {
			user.firstName = "";
			user.lastName = "";
			user.photoUrl = "";
			user.city = "";
			user.gender = "";
		}
		// The local Twitter session ends and the preferences are written before the server
		// request. The chosen profile is sent with setUserData only after disconnectSocial(3)
		// reports done, followed by a friends refresh and a user-observer update.
		ValvobexTwitterAgent.instance.signOut();
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				new ValvobexProtocolWrapper(null).setUserData(user);
				ValvobexFriendsController.instance.updateUnfollowedFriends();
				ValvobexController.notifyUserObservers(false);
			}
		}).disconnectSocial(3);
	}

	/**
	 * Works the same way as removeTwitter, but for Facebook. It falls back to the Twitter profile
	 * (with empty lastName and gender), then to the email profile, and finishes with
	 * disconnectSocial(2).
	 */
	private static void removeFacebook() {
		final ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = ValvobexPreferences.instance.userInfo.userId;
		user.facebookId = 0L;
		ValvobexPreferences.instance.user.facebookId = 0L;
		if (ValvobexPreferences.isConnectedToTwitter()
				&& ValvobexPreferences.instance.user.twitterId != null
				&& ValvobexPreferences.instance.user.twitterId != 0) {
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.lastName = "";
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.gender = "";
			ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			ValvobexPreferences.instance.user.lastName = "";
			ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			ValvobexPreferences.instance.user.gender = "";
		} else if (ValvobexPreferences.isConnectedToEmail()) {
			if (ValvobexPreferences.instance.userInfo.emailDisplayName != null
					&& !ValvobexPreferences.instance.userInfo.emailDisplayName
							.equals("")
					&& ValvobexPreferences.instance.userInfo.emailPhotoUrl != null
					&& !ValvobexPreferences.instance.userInfo.emailPhotoUrl
							.equals("")) {
				user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				user.lastName = "";
				user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				user.city = "";
				user.gender = "";
				ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				ValvobexPreferences.instance.user.lastName = "";
				ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				ValvobexPreferences.instance.user.city = "";
				ValvobexPreferences.instance.user.gender = "";
			}
		} else {
			user.firstName = "";
			user.lastName = "";
			user.photoUrl = "";
			user.city = "";
			user.gender = "";
		}
		ValvobexFacebookAgent.instance.signOut();
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				new ValvobexProtocolWrapper(null).setUserData(user);
				ValvobexFriendsController.instance.updateUnfollowedFriends();
				ValvobexController.notifyUserObservers(false);
			}
		}).disconnectSocial(2);
	}

	/**
	 * Full sign-out: shows the progress view if the screen has one and asks the server to sign
	 * out. It then resets to the device id with method 0 and sends a logout broadcast with method
	 * -1, which leaves the broadcast's method extra null.
	 */
	private static void signOut(final Activity activity) {
		View progressBar = activity.findViewById(ValvobexResources
				.getResourceId("id/valvobexProgress"));
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				resetUser(ValvobexPreferences.instance.userInfo.deviceId, false,
						0);
				ValvobexSignUpUtils.sendLoginBroadcast(false, -1, null);
			}

			@Override
			public void onError(String error) {
				// A USER_NOT_FOUND error is handled the same as success; any other error resets
				// nothing.
				if ((error != null) && (error.equals("USER_NOT_FOUND"))) {
					resetUser(ValvobexPreferences.instance.userInfo.deviceId,
							false, 0);
					ValvobexSignUpUtils.sendLoginBroadcast(false, -1, null);
				}
			}
		}).signOut();
	}

	/**
	 * Email sign-up, method 1. The display name and photo are stored as the email profile before
	 * the request, and removeTwitter and removeFacebook fall back to them later. The broadcast
	 * account id is the email.
	 */
	public static void signUp(final String email, final String password,
			final String firstName, final String photoUrl,
			final ValvobexSignUpListener listener) {
		final int method = 1;
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.firstName = firstName;
		user.photoUrl = photoUrl;
		ValvobexPreferences.instance.userInfo.emailDisplayName = firstName;
		ValvobexPreferences.instance.userInfo.emailPhotoUrl = photoUrl;
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, true, method);
				listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, email);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).signUp(email, password, user);
	}

	/**
	 * Email login stores nothing locally; success resets the account without sign-up tasks and
	 * broadcasts the email as the account id.
	 */
	public static void login(final String email, final String password,
			final ValvobexSignUpListener listener) {
		final int method = 1;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, false, method);
				listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, email);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		}).login(email, password);
	}

	/**
	 * Get the Bitmap of the user profile picture from a data intent in the
	 * completion of an activity for result.
	 * 
	 * @param activity
	 *            The current activity.
	 * @param data
	 *            The given intent.
	 * @return The user profile picture at the appropriate size.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getPhotoFromIntent(Activity activity, Intent data) {
		// Returns null with an error toast on an SDK older than Froyo, a missing file path, a
		// missing file or an image that cannot be decoded.
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			ValvobexDisplayUtils.displayInternalErrorToast(activity);
			return null;
		}
		// A camera result carries a small bitmap in the data extra; it is only scaled and cropped,
		// with no rotation.
		if (data != null && data.getExtras() != null
				&& data.getExtras().get("data") != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
			bitmap = scaleAndCrop(bitmap);
		} else {
			// A picker result gives a content URI; the file path and orientation are read from the
			// MediaStore DATA and ORIENTATION columns of the first row.
			String[] filePathColumn = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.ORIENTATION };
			Uri selectedImageUri = data == null ? null : data.getData();
			Cursor cursor = activity.getContentResolver().query(
					selectedImageUri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String imagePath = cursor.getString(columnIndex);
			// With no file path there is nothing to decode, so the cursor is closed and the error
			// toast is shown.
			if (imagePath == null) {
				cursor.close();
				ValvobexDisplayUtils.displayInternalErrorToast(activity);
				bitmap = null;
			} else {
				columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
				int orientation = cursor.getInt(columnIndex);
				cursor.close();
				// The stream is closed in finally on both the success and the not-found path; a
				// failure to close is ignored because decoding has already finished.
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(imagePath);
					bitmap = BitmapFactory.decodeStream(fis);
				} catch (FileNotFoundException e) {
					ValvobexLogger.e("Image file not found", e);
					bitmap = null;
					ValvobexDisplayUtils.displayInternalErrorToast(activity);
					return null;
				} finally {
					try {
						if (fis != null)
							fis.close();
					} catch (IOException e) {
						// the image is read already
					}
				}
				// the file is not an image that can be decoded
				if (bitmap == null) {
					ValvobexDisplayUtils.displayInternalErrorToast(activity);
					return null;
				}
				// Cropping comes first so the rotation works on the small square; a 90 or 270
				// degree turn of a square keeps its size.
				bitmap = scaleAndCrop(bitmap);
				bitmap = rotate(bitmap, orientation);
			}
		}
		return bitmap;
	}

	/**
	 * Rotates a given bitmap at a given orientation
	 */
	public static Bitmap rotate(Bitmap bitmap, int orientation) {
		// Orientation is in degrees. A value of 0 returns the same bitmap object; any other value
		// returns a new rotated copy with filtering on.
		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Scales and crop a given image to the needed size for the profile picture
	 */
	public static Bitmap scaleAndCrop(Bitmap image) {
		// The width is forced to THUMBNAIL_WIDTH and the height follows the aspect ratio, then the
		// centre square on the shorter side is cut out. For 400x300: ratio 0.75, scaled to
		// 200x150, width is larger so x = 100 - 75 = 25 and the result is 150x150. For 300x600:
		// ratio 2, scaled to 200x400, y = 200 - 100 = 100 and the result is 200x200.
		float ratio = (image.getHeight() + 0f) / image.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(image, THUMBNAIL_WIDTH,
				(int) (THUMBNAIL_HEIGHT * ratio), false);
		if (scaled.getWidth() >= scaled.getHeight()) {
			scaled = Bitmap.createBitmap(scaled, scaled.getWidth() / 2
					- scaled.getHeight() / 2, 0, scaled.getHeight(),
					scaled.getHeight());
		} else {
			scaled = Bitmap.createBitmap(scaled, 0, scaled.getHeight() / 2
					- scaled.getWidth() / 2, scaled.getWidth(),
					scaled.getWidth());
		}
		return scaled;
	}

	/**
	 * This function converts an image to a 64 base string
	 * 
	 * @param image
	 *            The image that needs to be converted
	 * @return A String of the 64 based image.
	 */
	public static String imageToBase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 100, then encodes URL-safe with no padding and no line
		// breaks, so the string holds only letters, digits, '-' and '_'.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(),
				Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * Shows a pop-up of options for user profile picture source: from a camera
	 * or from the user's existing images.
	 * 
	 * @param activity
	 *            The current activity.
	 */
	public static void openImageIntent(Activity activity) {
		// Take Picture from gallery
		Intent galleryIntent = new Intent();
		// The gallery intent is the chooser's main option. Each camera app found for
		// ACTION_IMAGE_CAPTURE is added as an extra initial intent bound to its own component.
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Camera
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = activity.getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			cameraIntents.add(intent);
		}

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));
		// The activity receives the result with request code 104. Its data intent is one of the
		// two cases getPhotoFromIntent reads: a camera data extra or a content URI.
		activity.startActivityForResult(chooserIntent, 104);
	}

	/**
	 * A method that validates an email
	 * 
	 * @param target
	 *            The string of the email
	 * @return If the email is valid.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		// Null gives false; otherwise the whole string must match Android's EMAIL_ADDRESS pattern,
		// not just part of it.
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Sends nothing unless there is a stored user with a non-empty userId and a controller
	 * context. Methods 1, 2 and 3 map to Email, Facebook and Twitter; any other value, such as -1
	 * from sign-out, leaves the method extra null. setPackage limits delivery to receivers in this
	 * app's own package.
	 */
	public static void sendLoginBroadcast(boolean isLogin, int method, String accountId){
		if((ValvobexPreferences.instance.user!=null) && (ValvobexPreferences.instance.user.userId != null) && (!ValvobexPreferences.instance.user.userId.equals("")) && (ValvobexController.instance.context!=null)){
			String methodStr = null;
			if (method == 1){
				methodStr = "Email";
			}else if (method == 2){
				methodStr = "Facebook";
			}else if (method == 3){
				methodStr = "Twitter";
			}
			Intent intent = new Intent();
			intent.setAction("com.valvobex.LoginBroadcast");
			intent.setPackage(ValvobexController.instance.context.getPackageName());
			intent.putExtra("isLogin", isLogin);
			intent.putExtra("method", methodStr);
			intent.putExtra("accountId", accountId);
			intent.putExtra("userId", ValvobexPreferences.instance.user.userId);
			ValvobexController.instance.context.sendBroadcast(intent);
		}
	}
}
