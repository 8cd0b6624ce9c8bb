/*
 * Robolectric tests of the like button on the launcher's home screen, and of the hooks into the
 * Kiip rewards client. Each test launches MainActivity with launch or launchOnNewDevice and drives
 * the button with clicks or by advancing the main looper. It then reads the result back through
 * assertShows. Server answers arrive only when the main looper idles, so every click is followed
 * by idle() or idleFor before anything is asserted. momentErrors reads the Robolectric log to
 * count failed moment saves.
 */
package com.valvobex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.resources.R;
import com.valvobex.stub.ValvobexStubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import me.kiip.sdk.RewardsClient;
import mobi.soldemex.editor.MainActivity;

public class ValvobexLikeTest extends ValvobexTestBase {

	/**
	 * Looks the button up by the host app's R id, not the library's, and casts it, so another view
	 * under that id fails with a ClassCastException.
	 */
	static ValvobexLikeButton button(MainActivity anActivity) {
		return (ValvobexLikeButton)anActivity.findViewById(mobi.soldemex.editor.R.id.likeButton);
	}

	/**
	 * Checks the three things a settled button shows; the enabled check also makes it fail while a
	 * load or tap is still waiting for its answer.
	 */
	static void assertShows(ValvobexLikeButton aButton, String aNumber, boolean isOn) {
		assertEquals(aNumber, ((TextView)aButton.findViewById(R.id.valvobexLikeNumber)).getText().toString());
		// getCreatedFromResId is Robolectric's record of the drawable resource that built the
		// image, so the state is compared by resource id, not pixels.
		assertEquals(isOn ? R.drawable.valvobex_like_on : R.drawable.valvobex_like_off,
				shadowOf(((ImageView)aButton.findViewById(R.id.valvobexLikeImage)).getDrawable()).getCreatedFromResId());
		assertTrue(aButton.isEnabled());
	}

	/**
	 * ShadowLog keeps every log line of the running test, so the count is cumulative across all
	 * moments saved so far in that test.
	 */
	static int momentErrors() {
		int errors = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Valvobex"))
			if (item.msg.startsWith("Failed saving moment"))
				errors++;
		return errors;
	}

	@Test
	public void aTapLikesForAllUsersSavesTheMomentAndSurvivesARestart() {
		ValvobexLikeButton button = button(launch());
		assertShows(button, "0", false);
		button.performClick();
		// The progress view is visible right after the tap, before idle lets the server's answer
		// in.
		assertEquals(View.VISIBLE, button.findViewById(R.id.valvobexLikeProgress).getVisibility());
		idle();
		assertShows(button, "1", true);
		// A successful like saves one Kiip moment, the object id with "like-" in front.
		assertEquals(Arrays.asList("like-editor-home"), RewardsClient.current.moments);
		// A fresh launch still shows liked, so the state is kept on the device and not only in
		// this button.
		assertShows(button(launch()), "1", true);

		// Clearing the "valvobex" preferences makes a new anonymous user: the count 1 comes from
		// the server, but this user has not liked.
		button = button(launchOnNewDevice());
		assertShows(button, "1", false);
		button.performClick();
		idle();
		assertShows(button(launch()), "2", true);
	}

	@Test
	public void aSecondTapUnlikesAndTheCountNeverGoesBelowZero() {
		ValvobexLikeButton button = button(launch());
		button.performClick();
		idle();
		button.performClick();
		idle();
		assertShows(button, "0", false);
		// Unliking removes the user from the server's set for "editor-home"; the set itself stays,
		// empty.
		assertTrue(server.likes.get("editor-home").isEmpty());
		// the device still says liked but the server counts no like
		ValvobexPreferences.instance.userInfo.setObjectLiked("editor-home", true);
		button = button(launch());
		// On/off follows the device's flag while the count follows the server, so the button shows
		// 0 and on together.
		assertShows(button, "0", true);
		button.performClick();
		idle();
		// Tapping now unlikes, and the count stays at 0 instead of going to -1.
		assertShows(button, "0", false);
	}

	@Test
	public void aFailedLoadRetriesAfterThreeSecondsAndAnUnsentOneAfterOne() throws Exception {
		MainActivity activity = launch();
		ValvobexLikeButton button = button(activity);
		server.stop();
		button.setLikeObject(activity.valvobex, "editor-home");
		server = ValvobexStubServer.start(0);
		ValvobexProtocolWrapper.serverUrl = server.url();
		server.likes.put("editor-home", new HashSet<String>(Arrays.asList("a")));
		// At 2.9 s the retry has not run and the button stays disabled; the next 100 ms reaches
		// the 3 s retry, which finds one like from "a".
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(button.isEnabled());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertShows(button, "1", false);

		String userId = ValvobexPreferences.instance.userInfo.userId;
		// With no user id the load is not sent; the id is restored before time passes, and the
		// retry one second later loads the count of 2.
		ValvobexPreferences.instance.userInfo.userId = null;
		button.setLikeObject(activity.valvobex, "editor-home");
		ValvobexPreferences.instance.userInfo.userId = userId;
		server.likes.get("editor-home").add("b");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertShows(button, "2", false);

		// a failed like leaves the state and count, and the button can be tapped again
		server.stop();
		button.performClick();
		idle();
		assertShows(button, "2", false);

		// a detached button stops retrying, and loads again once it is attached
		button.setLikeObject(activity.valvobex, "editor-home");
		server = ValvobexStubServer.start(0);
		ValvobexProtocolWrapper.serverUrl = server.url();
		((ViewGroup)button.getParent()).removeView(button);
		// Six seconds cover two 3 s retry periods, yet a detached button stays disabled; only
		// re-adding it to the content view loads it again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(button.isEnabled());
		activity.addContentView(button, new ViewGroup.LayoutParams(100, 100));
		idle();
		assertShows(button, "0", false);
	}

	@Test
	public void kiipIsToldOfTheAppItsSessionsASavedStateAndMoments() {
		// setup runs create, start and resume, so Kiip sees one session and no activity yet.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		RewardsClient kiip = RewardsClient.current;
		assertSame(RuntimeEnvironment.getApplication(), kiip.app);
		assertEquals(1, kiip.sessionsOpened);
		assertNull(kiip.activity);
		// recreate closes the first session, opens a second, and gives Kiip the new activity and
		// its saved state.
		controller.recreate();
		assertEquals(1, kiip.sessionsClosed);
		assertEquals(2, kiip.sessionsOpened);
		assertSame(controller.get(), kiip.activity);
		assertNotNull(kiip.savedState);
		controller.get().valvobex.saveMoment("app-bootstrap");
		assertEquals(Arrays.asList("app-bootstrap"), kiip.moments);
	}

	@Test
	public void withKiipOffNoMomentAndWithoutThePluginOnlyAKiipAppLogs() throws Exception {
		MainActivity activity = launch();
		// App id "plain-app" with a forced user data reload turns Kiip off: the like still reaches
		// the server but no moment is saved.
		Valvobex.setAppId("plain-app");
		ValvobexController.instance.getUserData(true);
		idle();
		button(activity).performClick();
		idle();
		assertTrue(server.likes.get("editor-home").size() == 1 && RewardsClient.current.moments.isEmpty());

		// kiipPlugin is private, so reflection clears it to run as if the plugin were absent.
		Field plugin = Valvobex.class.getDeclaredField("kiipPlugin");
		plugin.setAccessible(true);
		plugin.set(activity.valvobex, null);
		activity.valvobex.saveMoment("m");
		// Under "plain-app" a missing plugin logs nothing; back on "soldemex-editor" after a
		// reload, the same call logs one failure.
		assertEquals(0, momentErrors());
		Valvobex.setAppId("soldemex-editor");
		ValvobexController.instance.getUserData(true);
		idle();
		activity.valvobex.saveMoment("m");
		assertEquals(1, momentErrors());
	}
}
