/*
 * Robolectric tests of how the SDK starts: the anonymous user and its persistence, the
 * initializing dialog before the first data, error reporting and log levels, and the refusal to
 * send a call without a user id. Each test runs against the base class's server and launch
 * helpers.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.feedback.ValvobexFeedbackRootActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import mobi.soldemex.editor.MainActivity;

public class ValvobexCoreTest extends ValvobexTestBase {

	@Test
	public void startGivesTheDeviceAnAnonymousUserThatSurvivesARestart() {
		launch();
		String userId = Valvobex.getUserId();
		assertNotNull(userId);
		// init gives the anonymous user the device id as its user id.
		assertEquals(ValvobexPreferences.instance.userInfo.deviceId, userId);
		assertFalse(Valvobex.isLoggedIn());
		assertTrue(ValvobexPreferences.instance.everGotValvobexData);
		assertTrue(server.accounts.get(userId).user.isAnonymous());

		// With the server down and the in-memory preferences replaced, the same id and flag can
		// only come back from what write() stored.
		server.stop();
		ValvobexPreferences.instance = new ValvobexPreferences();
		launch();
		assertEquals(userId, Valvobex.getUserId());
		assertTrue(ValvobexPreferences.instance.everGotValvobexData);
	}

	@Test
	public void openBeforeDataShowsTheInitializingDialogThenTheScreen() {
		MainActivity activity = launch();
		// Clearing the flag makes openFeedback wait behind the initializing dialog instead of
		// starting the screen.
		ValvobexPreferences.instance.everGotValvobexData = false;
		Valvobex.openFeedback(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Reading the stored preferences back sets the flag again; the next user change then
		// closes the dialog and runs the completion, which starts the screen.
		ValvobexPreferences.init(activity);
		activity.valvobex.init();
		idle();
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ValvobexFeedbackRootActivity.class.getName(), started.getComponent().getClassName());

		Valvobex.openFeedback(activity);
		idle();
		assertEquals(ValvobexFeedbackRootActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverErrorReachesOnErrorAndDebugModeLogsTheExchangeAtTheSetLevel() {
		launch();
		Valvobex.setDebugMode(true);
		final String[] error = new String[1];
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onError(String anError) {
				error[0] = anError;
			}
		}).getUser("nobody");
		idle();
		assertEquals("USER_NOT_FOUND", error[0]);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Valvobex"))
			logged |= item.msg.startsWith("answer getUser") && item.msg.contains("USER_NOT_FOUND");
		assertTrue(logged);

		// At ERROR a successful call writes nothing under the tag. The level is set back to DEBUG
		// before the assert because it is static and would otherwise carry into later tests.
		Valvobex.setLogLevel(ValvobexLogger.ValvobexLogLevel.ERROR);
		ShadowLog.clear();
		new ValvobexProtocolWrapper(null).getFeed();
		idle();
		Valvobex.setLogLevel(ValvobexLogger.ValvobexLogLevel.DEBUG);
		assertTrue(ShadowLog.getLogsForTag("Valvobex").isEmpty());

		// A stopped server shows up as CONNECTION_FAILED.
		server.stop();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onError(String anError) {
				error[0] = anError;
			}
		}).getFeed();
		idle();
		assertEquals("CONNECTION_FAILED", error[0]);
	}

	@Test
	public void aCallWithoutUserIdIsNotSent() {
		// Fresh preferences have no user id, so getFeed returns false, the server gets no call and
		// no account is created.
		ValvobexPreferences.instance = new ValvobexPreferences();
		assertFalse(new ValvobexProtocolWrapper(null).getFeed());
		assertTrue(server.accounts.isEmpty());
	}
}
