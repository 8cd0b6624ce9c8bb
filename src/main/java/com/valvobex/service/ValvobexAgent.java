package com.valvobex.service;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.valvobex.api.ValvobexApp;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.panel.ValvobexPanel;

/**
 * While started, asks the server at once and then every POLL_MILLIS for the badge counts, tells
 * it the device's last known location (for the radar) and fetches a banner app for the panel.
 */
public class ValvobexAgent {

	public static final long POLL_MILLIS = 60000;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private ValvobexPanel bannerObserver;
	private Runnable poll = new Runnable() {

		@Override
		public void run() {
			poll();
			handler.postDelayed(this, POLL_MILLIS);
		}
	};

	public void start(Activity anActivity) {
		activity = anActivity;
		handler.removeCallbacks(poll);
		poll.run();
	}

	public void stop() {
		handler.removeCallbacks(poll);
	}

	/**
	 * aPanel gets each banner app the polls bring.
	 */
	public void registerBannerObserver(ValvobexPanel aPanel) {
		bannerObserver = aPanel;
	}

	private void poll() {
		// the location goes first, so the server has it when it answers the nearby users
		Location location = getLastLocation();
		if (location != null)
			new ValvobexProtocolWrapper(null).setLocation(location.getLatitude(), location.getLongitude());
		// each load tells the event handlers when a count changed
		ValvobexFeedController.instance.getFeed(true);
		ValvobexInboxController.instance.getInbox(true);
		ValvobexChatroomController.instance.getTopics(true);
		ValvobexFriendsController.instance.updateUnfollowedFriends();
		ValvobexFriendsController.instance.updateNearByUsers();
		// the panel registers after the start, so it is looked up when the answer comes
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotBanner(ValvobexApp anApp) {
				if (bannerObserver != null)
					bannerObserver.gotBanner(anApp);
			}
		}).getBanner();
	}

	/**
	 * The newest last known location of the enabled providers, or null.
	 */
	private Location getLastLocation() {
		LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			// the user has not granted the location permission: no location
		}
		return best;
	}
}
