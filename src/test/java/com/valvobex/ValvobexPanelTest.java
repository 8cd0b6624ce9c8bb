/*
 * Robolectric tests of the Valvobex sidebar, its activation button, the feature rows it shares
 * with the menu screen, the periodic poll and the pop-in banner. Views are found by name through
 * ValvobexResources because their ids live in the library's resources, not the host app's. swipe
 * sends a down and up pair to the decor view. messageFromFriend puts one unread message on the
 * server. nextPoll advances the main looper by one ValvobexAgent poll period, and since requests
 * run inline, that poll's request and answer both complete. Tests that count handler calls zero
 * the counter after startup, so only the poll's change is counted.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.Valvobex.ValvobexIcon;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.inbox.ValvobexInboxActivity;
import com.valvobex.features.menu.ValvobexMenuActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import mobi.soldemex.editor.MainActivity;

public class ValvobexPanelTest extends ValvobexTestBase {

	/**
	 * The id is resolved from "id/" plus the name at run time, so a renamed resource shows up as a
	 * lookup failure here.
	 */
	private static View find(android.app.Activity anActivity, String anId) {
		return anActivity.findViewById(ValvobexResources.getResourceId("id/" + anId));
	}

	/**
	 * A view that is not shown reads as "", so the tests use "" to mean hidden, whatever text the
	 * view still holds.
	 */
	private static String text(View aView, String anId) {
		TextView view = (TextView)aView.findViewById(ValvobexResources.getResourceId("id/" + anId));
		return view.isShown() ? view.getText().toString() : "";
	}

	/**
	 * Both events share one downTime, the up comes 100 ms later, and y is fixed at 300; there is
	 * no move event, so only the x distance makes the gesture.
	 */
	private static void swipe(MainActivity anActivity, float aFromX, float aToX) {
		long t = SystemClock.uptimeMillis();
		View decor = anActivity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, aFromX, 300, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, aToX, 300, 0));
	}

	/**
	 * A friend writes to the user, who follows the friend (so only the inbox counts).
	 */
	private static void messageFromFriend() {
		// Sending as "friend" needs the stored user id swapped and then restored before the
		// follow, so the follow is made by the real user.
		String me = Valvobex.getUserId();
		ValvobexPreferences.instance.userInfo.userId = "friend";
		new ValvobexProtocolWrapper(null).sendMessage(me, "Hi");
		ValvobexPreferences.instance.userInfo.userId = me;
		new ValvobexProtocolWrapper(null).follow("friend");
	}

	private static void nextPoll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ValvobexAgent.POLL_MILLIS));
	}

	@Test
	public void activationButtonOpensTheSidebarAndBackClosesIt() {
		MainActivity activity = launchOnNewDevice();
		// The clickable activation button is the icon's parent, not the ImageView itself.
		View button = (View)find(activity, "valvobexIcon").getParent();
		assertTrue(button.isShown());
		button.performClick();
		assertTrue(activity.valvobex.isSidebarOpen());
		// A new device's anonymous user shows as "Guest"; of the eight feature rows, the second is
		// Messages.
		assertEquals("Guest", text(activity.getWindow().getDecorView(), "valvobexPanelUserName"));
		ViewGroup rows = (ViewGroup)find(activity, "valvobexPanelFeatureParent");
		assertEquals(8, rows.getChildCount());
		assertEquals("Messages", text(rows.getChildAt(1), "valvobexPanelItemText"));

		// onBackPressed returns true when it consumed the press by closing the sidebar, and false
		// once nothing is open, leaving back to the activity.
		assertTrue(activity.valvobex.onBackPressed());
		assertFalse(activity.valvobex.isSidebarOpen());
		assertFalse(activity.valvobex.onBackPressed());
	}

	@Test
	public void swipeOpensAndClosesTheSidebarUnlessPaused() {
		MainActivity activity = launch();
		// A swipe right from x 10 to 250 opens the sidebar; the reverse swipe closes it.
		swipe(activity, 10, 250);
		assertTrue(activity.valvobex.isSidebarOpen());
		swipe(activity, 250, 10);
		assertFalse(activity.valvobex.isSidebarOpen());

		// While paused, swipes are ignored until resumeSwipe.
		activity.valvobex.pauseSwipe();
		swipe(activity, 10, 250);
		assertFalse(activity.valvobex.isSidebarOpen());
		activity.valvobex.resumeSwipe();
		swipe(activity, 10, 250);
		assertTrue(activity.valvobex.isSidebarOpen());
	}

	@Test
	public void iconRowsAndMenuShareTheFeatures() {
		MainActivity activity = launch();
		activity.valvobex.setIcon(ValvobexIcon.PERSON);
		ImageView icon = (ImageView)find(activity, "valvobexIcon");
		// PERSON is drawn from drawable valvobex_activation_icon_4.
		assertEquals(ValvobexResources.getResourceId("drawable/valvobex_activation_icon_4"), shadowOf(icon.getDrawable()).getCreatedFromResId());
		activity.valvobex.setIcon(ValvobexIcon.THREE_DOTS_IN_CIRCLE);

		activity.valvobex.openSidebar();
		((ViewGroup)find(activity, "valvobexPanelFeatureParent")).getChildAt(1).performClick();
		assertFalse(activity.valvobex.isSidebarOpen());
		assertEquals(ValvobexInboxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Valvobex.openMenu(activity);
		// The menu screen is built from the intent openMenu recorded, and shows the same eight
		// rows, ending with Feedback.
		ValvobexMenuActivity menu = Robolectric.buildActivity(ValvobexMenuActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewGroup rows = (ViewGroup)find(menu, "valvobexPanelFeatureParent");
		assertEquals(8, rows.getChildCount());
		assertEquals("Feedback", text(rows.getChildAt(7), "valvobexPanelItemText"));
	}

	@Test
	public void pollBringsTheBadgesToTheHostButtonTellsTheHandlerAndSendsTheLocation() {
		RuntimeEnvironment.getApplication().getSharedPreferences("valvobex", Context.MODE_PRIVATE).edit().clear().commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity activity = controller.get();
		final int[] calls = {0};
		// The handler is set between stop and start, so the restart's own loads report to it; the
		// counter is zeroed afterwards.
		controller.stop();
		activity.valvobex.setEventHandler(new ValvobexEventHandler() {

			@Override
			public void onBadgesChanged() {
				calls[0]++;
			}
		});
		controller.start();
		idle();
		calls[0] = 0;
		messageFromFriend();
		LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(32.1);
		location.setLongitude(34.8);
		// With GPS enabled and a last known fix, the poll sends latitude 32.1 to the server.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		// A host-made activation button placed beside the like button; after setActivationButton
		// the poll updates its badge and a click on it opens the sidebar.
		ValvobexActivationButton hostButton = new ValvobexActivationButton(activity, null);
		((ViewGroup)activity.findViewById(mobi.soldemex.editor.R.id.likeButton).getParent()).addView(hostButton);
		activity.valvobex.setActivationButton(hostButton);

		nextPoll();
		// One poll brings one badge change, showing 1 on the host button and on the Messages row.
		assertEquals(1, calls[0]);
		assertEquals("1", text(hostButton, "valvobexActivationBadge"));
		hostButton.performClick();
		assertTrue(activity.valvobex.isSidebarOpen());
		assertEquals("1", text(((ViewGroup)find(activity, "valvobexPanelFeatureParent")).getChildAt(1), "valvobexPanelItemBadge"));
		assertEquals(32.1, server.accounts.get(Valvobex.getUserId()).location[0], 0.001);
	}

	@Test
	public void bannerPopsInClosesAndStaysAwayWhenDisabled() {
		MainActivity activity = launch();
		View decor = activity.getWindow().getDecorView();
		// After launch the banner shows the app name "Soldemex Paint"; the close button hides it.
		assertEquals("Soldemex Paint", text(decor, "valvobexAppName"));
		find(activity, "valvobexAppClose").performClick();
		assertEquals("", text(decor, "valvobexAppName"));

		// With pop-in ads off the next poll does not bring the banner back, but showPopInAdNow
		// still shows it.
		activity.valvobex.setPopInAdsEnabled(false);
		nextPoll();
		assertEquals("", text(decor, "valvobexAppName"));
		activity.valvobex.showPopInAdNow();
		assertEquals("Soldemex Paint", text(decor, "valvobexAppName"));
	}

	@Test
	public void withoutSidebarOnlyTheHandlerIsTold() {
		MainActivity activity = launch();
		final int[] calls = {0};
		// A second Valvobex on the same activity, set up with initNoSidebar so only the event
		// handler is told of badge changes.
		Valvobex valvobex = new Valvobex(activity);
		valvobex.initNoSidebar(new ValvobexEventHandler() {

			@Override
			public void onBadgesChanged() {
				calls[0]++;
			}
		});
		valvobex.onStart();
		idle();
		assertFalse(Valvobex.isWithSidebar());
		// Without a sidebar, openSidebar leaves it closed and back is not consumed.
		valvobex.openSidebar();
		assertFalse(valvobex.isSidebarOpen());
		assertFalse(valvobex.onBackPressed());

		calls[0] = 0;
		messageFromFriend();
		nextPoll();
		// Only at least one call is required, since more than one load may report a change.
		assertTrue(calls[0] > 0);
		valvobex.onStop();
	}
}
