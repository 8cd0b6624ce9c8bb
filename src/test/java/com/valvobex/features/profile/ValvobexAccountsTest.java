/*
 * Robolectric tests of sign up, log in, sign out, social account linking, user reset and photo
 * handling, run against the stub server. The listener stores the latest success id or error text
 * in result, so social calls can be checked once idle has run. fill sets texts from id and text
 * pairs, click clicks and idles so the request answers, and yes confirms the latest AlertDialog.
 * account puts a ready user named "Kim" straight into the server's accounts. lastRequest finds an
 * action's logged request. Gallery is a content provider that answers any query with one row
 * naming a file path.
 */
package com.valvobex.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexTestBase;
import com.valvobex.api.ValvobexFeed;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexUserObserver;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.stub.ValvobexStubServer;
import com.valvobex.utils.ValvobexSignUpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mobi.soldemex.editor.MainActivity;

public class ValvobexAccountsTest extends ValvobexTestBase {

	/**
	 * One field for both outcomes: a user id on success, the error text on failure, whichever came
	 * last.
	 */
	private String result;
	private ValvobexSignUpListener listener = new ValvobexSignUpListener() {

		@Override
		public void onSuccess(String userId) {
			result = userId;
		}

		@Override
		public void onError(String error) {
			result = error;
		}
	};

	private static Activity open(Class<? extends Activity> aClass, Intent anIntent) {
		return Robolectric.buildActivity(aClass, anIntent).setup().get();
	}

	private static View view(Activity anActivity, String anId) {
		return anActivity.findViewById(ValvobexResources.getResourceId("id/" + anId));
	}

	/**
	 * Arguments must come in pairs, an id name at each even index followed by its text.
	 */
	private static void fill(Activity anActivity, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((TextView)view(anActivity, idsAndTexts[i])).setText(idsAndTexts[i + 1]);
	}

	private static void click(Activity anActivity, String anId) {
		view(anActivity, anId).performClick();
		idle();
	}

	/**
	 * Compares the latest toast with the string resource named aName, so it passes only if that
	 * exact message was the most recent toast.
	 */
	private static void assertToast(String aName) {
		assertEquals(RuntimeEnvironment.getApplication().getString(ValvobexResources.getResourceId("string/" + aName)),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the positive button of the newest dialog, then idles for the request that the click
	 * starts.
	 */
	private static void yes() {
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The newest broadcast the application sent; it throws if none has been sent.
	 */
	private static Intent lastBroadcast() {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return intents.get(intents.size() - 1);
	}

	/**
	 * Adds the user directly to the server's map, skipping sign up, with id, email and the first
	 * name "Kim".
	 */
	private void account(String anId, String anEmail) {
		ValvobexStubServer.Account account = new ValvobexStubServer.Account();
		account.user = new ValvobexUser();
		account.user.userId = anId;
		account.user.email = anEmail;
		account.user.firstName = "Kim";
		server.accounts.put(anId, account);
	}

	@Test
	public void signUpSignOutAndLogInAgainThroughTheScreens() {
		MainActivity main = launch();
		// The anonymous device id, kept to show that signing out returns to it.
		String deviceId = Valvobex.getUserId();
		Activity signUp = open(ValvobexSignUpRootActivity.class, null);
		fill(signUp, "valvobexUserName", "Ann Lee", "valvobexEmail", "ann@x.io", "valvobexPassword", "pw");
		click(signUp, "valvobexSignUp");
		// A successful sign up finishes the screen and logs in under a new id.
		assertTrue(signUp.isFinishing() && Valvobex.isLoggedIn());
		String annId = Valvobex.getUserId();
		// The login change is broadcast to the app's own package.
		assertEquals(main.getPackageName(), lastBroadcast().getPackage());

		Valvobex.openMyProfile(main);
		Activity profile = open(ValvobexMyProfileActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("Ann Lee", ((TextView)view(profile, "valvobexUserName")).getText().toString());
		assertEquals("Posts: 1", ((TextView)view(profile, "valvobexPosts")).getText().toString());
		// Tapping the share checkbox turns shareActivities off in the preferences.
		click(profile, "valvobexPanelProfileShareCheckbox");
		assertFalse(ValvobexPreferences.instance.shareActivities);
		click(profile, "valvobexPanelProfileEmailSignOut");
		// Sign out asks first; after yes the profile finishes, the id returns to the device's
		// anonymous one, and the broadcast carries isLogin false.
		yes();
		assertTrue(profile.isFinishing());
		assertEquals(deviceId, Valvobex.getUserId());
		assertFalse(Valvobex.isLoggedIn() || lastBroadcast().getBooleanExtra("isLogin", true));

		Activity login = open(ValvobexLoginRootActivity.class, null);
		fill(login, "valvobexEmail", "ann@x.io");
		// Email without password gives the mandatory toast, a wrong password the login error, and
		// the right one logs back in as Ann.
		click(login, "valvobexLogin");
		assertToast("valvobex_text_all_values_are_mandatory");
		fill(login, "valvobexPassword", "bad");
		click(login, "valvobexLogin");
		assertToast("valvobex_text_login_error");
		fill(login, "valvobexPassword", "pw");
		click(login, "valvobexLogin");
		assertTrue(login.isFinishing());
		assertEquals(annId, Valvobex.getUserId());
	}

	@Test
	public void signUpRefusesBadOrTakenEmailLoginLinksToSignUp() {
		launch();
		account("u90", "bo@x.io");
		Activity signUp = open(ValvobexSignUpRootActivity.class, null);
		fill(signUp, "valvobexUserName", "Bo", "valvobexEmail", "bo@x", "valvobexPassword", "pw");
		click(signUp, "valvobexSignUp");
		assertToast("valvobex_text_email_must_be_valid");
		fill(signUp, "valvobexEmail", "bo@x.io");
		click(signUp, "valvobexSignUp");
		assertToast("valvobex_text_email_already_taken");

		Activity login = open(ValvobexLoginRootActivity.class, null);
		// The login screen's sign up button starts the sign up screen.
		click(login, "valvobexSignUp");
		assertEquals(ValvobexSignUpRootActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void socialSignUpLoginConnectAndRemovingFacebook() {
		launch();
		// Network 2 with id 77 lands in facebookId; below, network 3 lands in twitterId.
		ValvobexSignUpUtils.signUp(2, 77L, "Fay", "Doe", "f", "Rome", "p", listener);
		idle();
		String fayId = Valvobex.getUserId();
		assertEquals(77L, (long)ValvobexPreferences.instance.user.facebookId);
		ValvobexSignUpUtils.signUp(2, 77L, "Fay", "Doe", "f", "Rome", "p", listener);
		idle();
		// Signing up again with the same social id fails with USER_ALREADY_SIGNED_UP.
		assertEquals("USER_ALREADY_SIGNED_UP", result);

		launchOnNewDevice();
		ValvobexSignUpUtils.login(3, 5L, "Tom", null, null, null, null, listener);
		idle();
		// An unknown Twitter id 5 gives USER_NOT_FOUND; logging in with Fay's Facebook id on a new
		// device returns her id.
		assertEquals("USER_NOT_FOUND", result);
		ValvobexSignUpUtils.login(2, 77L, "Fay", "Doe", "f", "Rome", "p", listener);
		idle();
		assertEquals(fayId, Valvobex.getUserId());

		// another user's social id is taken only by force
		MainActivity main = launchOnNewDevice();
		ValvobexSignUpUtils.signUp("ann@x.io", "pw", "Ann", null, listener);
		idle();
		String annId = Valvobex.getUserId();
		// Ann's account cannot take Fay's Facebook id at first; connectWithKnownDetails with true
		// takes it by force, gets only the network and flag, and the device user then shows Fay's
		// name.
		ValvobexSignUpUtils.connectSocial(2, true, 77L, "Fay", "Doe", "f", "Rome", "p", listener);
		idle();
		assertEquals("SOCIAL_USER_CONTRADICTION", result);
		ValvobexSignUpUtils.connectWithKnownDetails(2, true, listener);
		idle();
		assertEquals("Fay", ValvobexPreferences.instance.user.firstName);
		assertEquals(77L, (long)server.accounts.get(annId).user.facebookId);
		// The id moves rather than being shared: Ann's account holds 77 and Fay's drops to 0.
		assertEquals(0L, (long)server.accounts.get(fayId).user.facebookId);

		Valvobex.openMyProfile(main);
		Activity profile = open(ValvobexMyProfileActivity.class, shadowOf(main).getNextStartedActivity());
		// Removing Facebook clears the id on server and device and hides the signed row; the email
		// remains, so the profile stays open.
		click(profile, "valvobexPanelProfileFacebookSignOut");
		yes();
		ValvobexUser onServer = server.accounts.get(annId).user;
		assertEquals(0L, (long)onServer.facebookId);
		assertEquals("ann@x.io", onServer.email);
		// the email profile has no photo: the name the device shows stays on the server too
		assertEquals("Fay", ValvobexPreferences.instance.user.firstName);
		assertEquals("Fay", onServer.firstName);
		assertEquals(0L, ValvobexPreferences.instance.userInfo.facebookId);
		assertEquals(View.GONE, view(profile, "valvobexPanelProfileFacebookSigned").getVisibility());
		assertFalse(profile.isFinishing());

		// the Twitter id goes in the request's user as its Twitter id
		Valvobex.setDebugMode(true);
		ValvobexSignUpUtils.connectSocial(3, false, 5L, "Tom", null, null, null, null, listener);
		idle();
		assertEquals(5L, (long)server.accounts.get(annId).user.twitterId);
		// The Twitter id is sent as twitterId, with no facebookId key at all in the request body.
		assertTrue(lastRequest("connectSocial").contains("\"twitterId\":5") && !lastRequest("connectSocial").contains("facebookId"));
		launchOnNewDevice();
		ValvobexSignUpUtils.signUp(3, 6L, "Al", null, null, null, null, listener);
		idle();
		assertTrue(lastRequest("socialSignUp").contains("\"twitterId\":6") && !lastRequest("socialSignUp").contains("facebookId"));
	}

	/**
	 * Keeps the last matching message, or null if none matched, so callers that call contains on
	 * it need a logged request.
	 */
	private static String lastRequest(String anAction) {
		String request = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Valvobex"))
			if (item.msg.startsWith("request " + anAction))
				request = item.msg;
		return request;
	}

	@Test
	public void resetUserLoadsTheNewUsersDataAndTellsTheObservers() {
		launch();
		// Account u91 without email, plus one feed item on the server for the reset to load.
		account("u91", null);
		server.feed.add(new ValvobexFeed());
		final StringBuilder told = new StringBuilder();
		ValvobexUserObserver observer = new ValvobexUserObserver() {

			@Override
			public void onUserChanged(boolean fromServer) {
				told.append("user ");
			}

			@Override
			public void onResetStarted() {
				told.append("reset ");
			}
		};
		ValvobexController.addUserObserver(observer);
		// Reset calls onResetStarted first and then onUserChanged once, and loads u91's name and
		// the server feed.
		ValvobexSignUpUtils.resetUser("u91", false, 0);
		idle();
		// The observer registry is static, so removing it keeps this observer out of later calls.
		ValvobexController.removeUserObserver(observer);
		assertEquals("reset user ", told.toString());
		assertEquals("Kim", ValvobexPreferences.instance.user.firstName);
		assertEquals(1, ValvobexFeedController.instance.feed.size());
	}

	@Test
	public void pickedPhotoBecomesA200SquareAndUrlSafeBase64() throws Exception {
		// A 300 by 600 bitmap in the "data" extra comes back as a 200 by 200 square.
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
		Bitmap photo = ValvobexSignUpUtils.getPhotoFromIntent(null, picked);
		assertEquals(200, photo.getWidth());
		assertEquals(200, photo.getHeight());
		// Rotating 200 by 100 by 90 degrees swaps the sides, giving width 100.
		assertEquals(100, ValvobexSignUpUtils.rotate(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 90).getWidth());
		String base64 = ValvobexSignUpUtils.imageToBase64(photo);
		// The pattern allows only letters, digits, "_" and "-", so the string has no "+", "/", "="
		// padding or line breaks.
		assertTrue(base64.matches("[A-Za-z0-9_-]+"));
		assertTrue(Base64.decode(base64, Base64.URL_SAFE).length > 0);

		// a gallery file that is not an image gives no photo and the error toast
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File notAnImage = File.createTempFile("picked", ".jpg");
		Files.write(notAnImage.toPath(), "not an image".getBytes());
		Gallery.path = notAnImage.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		// With a data uri and no "data" extra, the uri resolves to Gallery, whose file holds text;
		// the result is null and the internal error toast shows.
		assertNull(ValvobexSignUpUtils.getPhotoFromIntent(launch(), new Intent().setData(Uri.parse("content://gallery/1"))));
		assertToast("valvobex_text_internal_error");
	}

	public static class Gallery extends ContentProvider {

		/**
		 * Static because Robolectric creates the provider instance; it must be set before create.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri anUri, String[] aProjection, String aSelection, String[] anArgs, String anOrder) {
			// The row holds two values, the path and then 0, so the caller's projection must name
			// two columns or addRow throws.
			MatrixCursor cursor = new MatrixCursor(aProjection);
			cursor.addRow(new Object[] {path, 0});
			return cursor;
		}

		@Override
		public String getType(Uri anUri) {
			return null;
		}

		@Override
		public Uri insert(Uri anUri, ContentValues aValues) {
			return null;
		}

		@Override
		public int delete(Uri anUri, String aSelection, String[] anArgs) {
			return 0;
		}

		@Override
		public int update(Uri anUri, ContentValues aValues, String aSelection, String[] anArgs) {
			return 0;
		}
	}
}
