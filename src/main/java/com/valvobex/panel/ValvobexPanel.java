package com.valvobex.panel;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexActivationButton;
import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexApp;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexUserObserver;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * The sidebar over the host activity: the user's name and the feature rows with their badges,
 * opened by the activation button or a swipe. It also shows the pop-in banner.
 * <p>
 * Its views wrap the host's content views inside android.R.id.content, so it sees every touch
 * on them. setContentView drops them; onStart wraps the new content again.
 */
public class ValvobexPanel {

	/**
	 * The panel's own views in root, after the host's: activation button, sidebar, banner.
	 */
	private static final int OWN_VIEWS = 3;
	private Activity activity;
	/**
	 * true: the sidebar comes from the right edge and a swipe to the left opens it; false: the
	 * left edge and a swipe to the right.
	 */
	private boolean fromRight;
	private FrameLayout root;
	private View sidebar;
	private View banner;
	private TextView userName;
	private ViewGroup featureRows;
	private ValvobexActivationButton activationButton;
	private boolean swipePaused;
	private float swipeDistance;
	private float downX;
	private float downY;
	private boolean bannerEnabled = true;
	private ValvobexApp bannerApp;

	private ValvobexEventHandler badgeHandler = new ValvobexEventHandler() {

		@Override
		public void onBadgesChanged() {
			showBadges();
		}
	};

	private ValvobexUserObserver userObserver = new ValvobexUserObserver() {

		@Override
		public void onUserChanged(boolean fromServer) {
			showUser();
		}

		@Override
		public void onResetStarted() {
		}
	};

	/**
	 * aWithActivationButton: the default activation button shows at the top corner of the
	 * sidebar's edge. aFromRight: the sidebar's edge is the right one.
	 */
	public ValvobexPanel(final Activity anActivity, Valvobex aValvobex, boolean aWithActivationButton, boolean aFromRight) {
		activity = anActivity;
		fromRight = aFromRight;
		swipeDistance = 50 * activity.getResources().getDisplayMetrics().density;
		int side = Gravity.TOP | (fromRight ? Gravity.RIGHT : Gravity.LEFT);
		root = new FrameLayout(activity) {

			@Override
			public boolean dispatchTouchEvent(MotionEvent anEvent) {
				onTouch(anEvent);
				// takes a touch no view wants, so the rest of the swipe comes here too
				return super.dispatchTouchEvent(anEvent) || anEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
			}
		};
		activationButton = new ValvobexActivationButton(activity, null);
		activationButton.setPanel(this);
		activationButton.setVisibility(aWithActivationButton ? View.VISIBLE : View.GONE);
		root.addView(activationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, side));

		LayoutInflater inflater = LayoutInflater.from(activity);
		sidebar = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_panel"), root, false);
		root.addView(sidebar);
		((FrameLayout.LayoutParams)find(sidebar, "valvobexPanelLayout").getLayoutParams()).gravity = side;
		// a tap beside the sidebar closes it
		sidebar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSidebar();
			}
		});
		userName = (TextView)find(sidebar, "valvobexPanelUserName");
		// opens the login screen for a logged-out user, else the profile
		userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSidebar();
				Valvobex.openMyProfile(anActivity);
			}
		});
		featureRows = (ViewGroup)find(sidebar, "valvobexPanelFeatureParent");
		ValvobexPanelFeatures.addRows(activity, featureRows, new Runnable() {

			@Override
			public void run() {
				closeSidebar();
			}
		});

		banner = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_app_banner"), root, false);
		root.addView(banner);
		find(banner, "valvobexAppClose").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				banner.setVisibility(View.GONE);
			}
		});
	}

	public void onStart() {
		ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
		if (root.getParent() != content) {
			// drop the host's old views and wrap the ones setContentView put in
			root.removeViews(0, root.getChildCount() - OWN_VIEWS);
			while (content.getChildCount() > 0) {
				View view = content.getChildAt(0);
				content.removeViewAt(0);
				root.addView(view, root.getChildCount() - OWN_VIEWS, view.getLayoutParams());
			}
			content.addView(root);
		}
		ValvobexController.addUserObserver(userObserver);
		ValvobexController.instance.addEventHandler(badgeHandler);
		showUser();
		showBadges();
	}

	public void onStop() {
		ValvobexController.removeUserObserver(userObserver);
		ValvobexController.instance.removeEventHandler(badgeHandler);
	}

	public void openSidebar() {
		sidebar.setVisibility(View.VISIBLE);
	}

	public void closeSidebar() {
		sidebar.setVisibility(View.GONE);
	}

	public boolean isSidebarOpen() {
		return sidebar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Closes an open sidebar: true. false when it was closed, so the host handles the press.
	 */
	public boolean onBackPressed() {
		if (!isSidebarOpen())
			return false;
		closeSidebar();
		return true;
	}

	/**
	 * A host's button replaces the current one (the default button hides).
	 */
	public void setActivationButton(ValvobexActivationButton anActivationButton) {
		if (activationButton.getParent() == root)
			activationButton.setVisibility(View.GONE);
		activationButton = anActivationButton;
		activationButton.setPanel(this);
		activationButton.update();
	}

	public void setIcon() {
		activationButton.update();
	}

	public void pauseSwipe() {
		swipePaused = true;
	}

	public void resumeSwipe() {
		swipePaused = false;
	}

	/**
	 * Whether the banners the agent brings show by themselves.
	 */
	public void setBannerEnabled(boolean value) {
		bannerEnabled = value;
	}

	/**
	 * Shows the banner now; fetches the app when none came yet.
	 */
	public void showBanner() {
		if (bannerApp != null) {
			displayBanner();
			return;
		}
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotBanner(ValvobexApp anApp) {
				bannerApp = anApp;
				displayBanner();
			}
		}).getBanner();
	}

	/**
	 * The agent brought a banner app.
	 */
	public void gotBanner(ValvobexApp anApp) {
		bannerApp = anApp;
		if (bannerEnabled)
			displayBanner();
	}

	private void displayBanner() {
		((TextView)find(banner, "valvobexAppName")).setText(bannerApp.name);
		banner.setVisibility(View.VISIBLE);
	}

	/**
	 * A horizontal swipe, while not paused, opens the sidebar toward its edge's inside and
	 * closes it the other way.
	 */
	private void onTouch(MotionEvent anEvent) {
		if (anEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = anEvent.getX();
			downY = anEvent.getY();
		}
		else if (anEvent.getActionMasked() == MotionEvent.ACTION_UP && !swipePaused) {
			float distance = fromRight ? downX - anEvent.getX() : anEvent.getX() - downX;
			if (Math.abs(distance) > swipeDistance && Math.abs(distance) > Math.abs(anEvent.getY() - downY)) {
				if (distance > 0)
					openSidebar();
				else
					closeSidebar();
			}
		}
	}

	private void showUser() {
		userName.setText(ValvobexPreferences.instance.user != null ? ValvobexPreferences.instance.user.getName()
				: activity.getString(ValvobexResources.getResourceId("string/valvobex_text_guest")));
	}

	private void showBadges() {
		ValvobexPanelFeatures.updateBadges(featureRows);
		activationButton.update();
	}

	private static View find(View aView, String anId) {
		return aView.findViewById(ValvobexResources.getResourceId("id/" + anId));
	}
}
