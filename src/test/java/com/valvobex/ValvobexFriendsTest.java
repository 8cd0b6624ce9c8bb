/*
 * Robolectric tests of the social screens against the base class's server with two users, A and B,
 * where B is the device's current user. Each test drives a screen's views by SDK resource name and
 * checks both what the screen shows and what reached the server: following, radar distances and
 * range, quiz scoring, the leaderboard and feedback.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.Valvobex.ValvobexFeature;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.features.feedback.ValvobexFeedbackRootActivity;
import com.valvobex.features.invite.ValvobexFindFriendsRootActivity;
import com.valvobex.features.quiz.ValvobexQuizActivity;
import com.valvobex.features.quiz.ValvobexQuizIntroActivity;
import com.valvobex.features.radar.ValvobexRadarActivity;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValvobexFriendsTest extends ValvobexTestBase {

	private String a, b;

	/** Two users: A, then B on a new device, who is the current user. */
	@Before
	public void twoUsers() {
		// The controller instance is static, so replacing it keeps lists such as nearByUsers from
		// carrying over between tests.
		ValvobexFriendsController.instance = new ValvobexFriendsController();
		launch();
		a = Valvobex.getUserId();
		launchOnNewDevice();
		b = Valvobex.getUserId();
		// Names are set on the server accounts once both exist, so the screens show them when they
		// load.
		server.accounts.get(a).user.firstName = "Ann";
		server.accounts.get(b).user.firstName = "Bob";
	}

	private static <T extends Activity> T open(Class<T> aClass) {
		// setup runs the activity through create, start and resume; idle lets its server calls
		// answer before the test looks at the views.
		T activity = Robolectric.buildActivity(aClass).setup().get();
		idle();
		return activity;
	}

	private static View view(Object aParent, String anId) {
		// Ids are resolved through the SDK's own lookup, so the tests use the same resource names
		// as the screens.
		int id = ValvobexResources.getResourceId("id/" + anId);
		return aParent instanceof Activity ? ((Activity)aParent).findViewById(id) : ((View)aParent).findViewById(id);
	}

	private static String text(Object aParent, String anId) {
		return ((TextView)view(aParent, anId)).getText().toString();
	}

	private static void locate(String anUserId, double aLatitude, double aLongitude) {
		String me = ValvobexPreferences.instance.userInfo.userId;
		// Swaps the current user id so setLocation is stored for another user, then restores it so
		// B stays current.
		ValvobexPreferences.instance.userInfo.userId = anUserId;
		new ValvobexProtocolWrapper(null).setLocation(aLatitude, aLongitude);
		ValvobexPreferences.instance.userInfo.userId = me;
	}

	@Test
	public void findFriendsFollowRemovesTheUserFromTheListAndTheBadge() {
		Activity screen = open(ValvobexFindFriendsRootActivity.class);
		ViewGroup list = (ViewGroup)view(screen, "valvobexFindFriends");
		// B follows nobody yet, so A is the only suggestion and the find-friends badge counts 1.
		assertEquals(1, list.getChildCount());
		assertEquals("Ann", text(list.getChildAt(0), "valvobexUserItemUserName"));
		assertEquals(1, Valvobex.getBadgeValue(ValvobexFeature.FIND_FRIENDS));

		view(list.getChildAt(0), "valvobexUserItemFollow").performClick();
		idle();
		assertTrue(server.accounts.get(b).follows.contains(a));
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, view(screen, "valvobexSuggestionsNoUsersLayout").getVisibility());
		assertEquals(0, Valvobex.getBadgeValue(ValvobexFeature.FIND_FRIENDS));
	}

	@Test
	public void radarShowsTheNearUserWithItsDistanceButNotAFarOne() {
		// A lies 0.03 degrees of latitude north of B, about 0.03 × 111.2 = 3.3 km away; the far
		// user, 1 degree north, is about 111 km away and is left out.
		locate(b, 52.0, 13.0);
		locate(a, 52.03, 13.0);
		locate("far", 53.0, 13.0);
		Activity screen = open(ValvobexRadarActivity.class);
		ViewGroup list = (ViewGroup)view(screen, "valvobexRadarListLayout");
		assertEquals(1, list.getChildCount());
		assertEquals("Ann", text(list.getChildAt(0), "valvobexUserItemUserName"));
		assertEquals("3.3 km", text(list.getChildAt(0), "valvobexUserItemDistance"));
		// With a near user the empty-radar subtitle is hidden; with none, as in the next test, it
		// shows.
		assertEquals(View.GONE, view(screen, "valvobexRadarOverlaySubtitle").getVisibility());
		assertEquals(1, Valvobex.getBadgeValue(ValvobexFeature.RADAR));
	}

	@Test
	public void nearbyUsersComeNearestFirstWithinTheRangeAndNoneNearSaysSo() {
		Activity screen = open(ValvobexRadarActivity.class);
		assertEquals(View.VISIBLE, view(screen, "valvobexRadarOverlaySubtitle").getVisibility());

		locate(b, 52.0, 13.0);
		locate("c", 52.44, 13.0); // 48.9 km
		locate("d", 52.02, 13.0); // 2.2 km
		locate("e", 52.46, 13.0); // 51.1 km
		ValvobexFriendsController.instance.updateNearByUsers();
		idle();
		List<String> ids = new ArrayList<String>();
		for (ValvobexUser user : ValvobexFriendsController.instance.nearByUsers)
			ids.add(user.userId);
		// d at 2.2 km comes before c at 48.9 km, and e at 51.1 km is left out, so the range's
		// limit lies between those two distances.
		assertEquals(Arrays.asList("d", "c"), ids);
	}

	@Test
	public void quizMarksEachAnswerAndEndsWithTheScoreTheAnswersGive() {
		Activity intro = open(ValvobexQuizIntroActivity.class);
		assertEquals("Editor basics", text(intro, "valvobexQuizButtonText"));
		view(intro, "valvobexQuizButton").performClick();
		Intent started = shadowOf(intro).getNextStartedActivity();
		assertEquals(ValvobexQuizActivity.class.getName(), started.getComponent().getClassName());

		Activity quiz = Robolectric.buildActivity(ValvobexQuizActivity.class, started).setup().get();
		idle();
		// Answer indices 0, 0 and 2 give correct, wrong, correct, so two of three are right and 2
		// becomes B's best score on the server.
		String[] marks = { "Correct!", "Wrong answer", "Correct!" };
		int[] answers = { 0, 0, 2 };
		for (int i = 0; i < 3; i++) {
			assertTrue(text(quiz, "valvobexQuizProgress").startsWith("Question " + (i + 1) + " of 3"));
			((ViewGroup)view(quiz, "valvobexQuizButtonLayout")).getChildAt(answers[i]).performClick();
			assertEquals(marks[i], text(quiz, "valvobexQuizEndMessage"));
			// The next question shows only after the clock moves on by two seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		assertEquals("Your score: 2 of 3", text(quiz, "valvobexQuizEndScoredPointsMessage"));
		assertEquals(2, server.accounts.get(b).bestScore);
	}

	@Test
	public void leaderboardListsEachBestScoreBestFirst() {
		ValvobexPreferences.instance.userInfo.userId = a;
		new ValvobexProtocolWrapper(null).sendScore(1);
		// B's later 0 does not replace its 2, so each user gets one row with their best score,
		// highest first.
		ValvobexPreferences.instance.userInfo.userId = b;
		new ValvobexProtocolWrapper(null).sendScore(2);
		new ValvobexProtocolWrapper(null).sendScore(0);

		ViewGroup list = (ViewGroup)view(open(ValvobexScoresActivity.class), "valvobexList");
		assertEquals(2, list.getChildCount());
		assertEquals("Bob", text(list.getChildAt(0), "valvobexListItemText1"));
		assertEquals("2", text(list.getChildAt(0), "valvobexListItemText2"));
		assertEquals("Ann", text(list.getChildAt(1), "valvobexListItemText1"));
		assertEquals("1", text(list.getChildAt(1), "valvobexListItemText2"));
	}

	@Test
	public void feedbackReachesTheServerEmptyIsRefusedAndRateUsOpensTheStore() {
		Activity screen = open(ValvobexFeedbackRootActivity.class);
		TextView box = (TextView)view(screen, "valvobexFeedbackEditText");
		box.setText("Great app");
		view(screen, "valvobexFeedbackSendFeedback").performClick();
		idle();
		assertEquals(Arrays.asList("Great app"), server.feedback);
		assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());

		// A blank text is refused on the device with a toast and never sent, so the server still
		// holds one entry; an empty text sent directly gets EMPTY_TEXT back from the server.
		box.setText(" ");
		view(screen, "valvobexFeedbackSendFeedback").performClick();
		idle();
		assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback.size());
		final String[] error = new String[1];
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onError(String anError) {
				error[0] = anError;
			}
		}).sendFeedback("");
		idle();
		assertEquals("EMPTY_TEXT", error[0]);

		// Rate us opens the store's details page for the host app's own package.
		view(screen, "valvobexFeedbackRateUs").performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
	}
}
