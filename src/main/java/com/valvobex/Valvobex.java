package com.valvobex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.controller.ValvobexStoreController;
import com.valvobex.features.chatroom.ValvobexChatroomActivity;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.feedback.ValvobexFeedbackRootActivity;
import com.valvobex.features.inbox.ValvobexChatActivity;
import com.valvobex.features.inbox.ValvobexInboxActivity;
import com.valvobex.features.invite.ValvobexFindFriendsRootActivity;
import com.valvobex.features.menu.ValvobexMenuActivity;
import com.valvobex.features.profile.ValvobexLoginRootActivity;
import com.valvobex.features.profile.ValvobexMyProfileActivity;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.features.quiz.ValvobexQuizIntroActivity;
import com.valvobex.features.radar.ValvobexRadarActivity;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.plugins.kiip.ValvobexKiipPlugin;
import com.valvobex.plugins.kiip.ValvobexKiipPluginChecker;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexLogger;

/**********************************************************************
 * The is the main API object.
 * <p>
 * To integrate the Valvobex system, just create a new Valvobex object,
 * call init from your Activity's 'onCreate' and call the onStart and
 * onStop methods from your Activity's life cycle related methods of
 * the same name.
 * <pre>
  <code>
  	Valvobex valvobex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Valvobex.setAppId("<your-app-id>");
	    
	    // init the Valvobex Object
	    valvobex = new Valvobex(this);
	    
	    super.onCreate(savedInstanceState);
    
    	// call Valvobex's 'init' from your
    	// Activity's 'onCreate'
   	 	valvobex.init(savedInstanceState);
	    
	    // call the rest of your code
	    setContentView(R.layout.activity_main);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    valvobex.onStart();
	}

	@Override
	protected void onStop() {
	    valvobex.onStop();
	    super.onStop();
	}
  </code>
 * </pre>
 **********************************************************************/

public class Valvobex {
	
    private Activity activity;
    private ValvobexPanel panel;
	/**
	 * Static, so every Valvobex instance shares it and the last init call decides what
	 * isWithSidebar reports.
	 */
	private static boolean withPanel;
	private ValvobexKiipPlugin kiipPlugin;
	
	public static enum ValvobexIcon {
		THREE_DOTS_IN_CIRCLE, THREE_LINES, THREE_DOTS, PERSON;
	}
	public static enum ValvobexFeature {
		ACTIVITY, INBOX, CHAT_ROOMS, FIND_FRIENDS, RADAR;
	}

	private ValvobexAgent valvobexAgent = new ValvobexAgent();
	private ValvobexEventHandler eventHandler;
	
	/**
	 * Only stores the activity and creates the Kiip plugin when its checker passes. No panel
	 * exists until init runs, so panel calls made before init do nothing.
	 */
	public Valvobex(Activity anActivity) {
		
		// keep activity
		activity = anActivity;
		
		// create plugins
		if (ValvobexKiipPluginChecker.isValid())
			kiipPlugin = new ValvobexKiipPlugin();
	}
	
	/**********************************************************************
	 * Call this method from Activity's 'onStart' method
	 **********************************************************************/
	
	public void onStart() {

		// The panel is started and registered as a banner observer only if init built one. With
		// initNoSidebar, or with onStart before init, only the agent, the handler and Kiip are
		// started.
		valvobexAgent.start(activity);
		
		if (panel != null) {
			panel.onStart();
			valvobexAgent.registerBannerObserver(panel);
		}

		// set the default event handler if exists
		ValvobexController.instance.addEventHandler(eventHandler);
		
		// kiipPlugin stays null when the checker failed in the constructor, so every Kiip call in
		// this class is guarded.
		if (kiipPlugin != null)
			// run kiip's session start call
			kiipPlugin.startSession();
	}

	/**********************************************************************
	 * Call this method from Activity's 'onStop' method
	 **********************************************************************/
	
	public void onStop() {
		
		valvobexAgent.stop();
	    
	    if (panel != null)
	    	panel.onStop();

	    // Removes whatever the field holds now. Change it with setEventHandler only while stopped,
	    // or onStop removes a different handler from the one onStart added.
	    ValvobexController.instance.removeEventHandler(eventHandler);
	    
		if (kiipPlugin != null)
			// run kiip's session end call
			kiipPlugin.endSession();
	}

	/**********************************************************************
	 * This method initializes the Valvobex framework and binds it to the activity.
	 * It also creates the sidebar panel which offers Valvobex's core functionality.
	 **********************************************************************/
	public void init(Bundle savedInstanceState) {
		init(savedInstanceState, true, null);
	}
	
	public void init() {
		init(null, true, null);
	}
	
	public void initNoSidebar(Bundle savedInstanceState, ValvobexEventHandler eventHandler) {
		init(savedInstanceState, false, eventHandler);
	}

	public void initNoSidebar(ValvobexEventHandler eventHandler) {
		init(null, false, eventHandler);
	}
	
	/**
	 * The eventHandler parameter hides the field. It goes only to ValvobexHelper.init and is not
	 * the handler that onStart and onStop add and remove.
	 */
	private void init(Bundle savedInstanceState, boolean aWithPanel, ValvobexEventHandler eventHandler) {

        ValvobexHelper.init(activity, eventHandler);
        withPanel = aWithPanel;
        // Kiip init runs only with a non-null bundle. An Activity's first onCreate gets null, and
        // init() always passes null, so in those cases it is skipped.
        if (withPanel) {
        	// Each call builds a new panel with this object as its owner, replacing any earlier
        	// one.
        	panel = new ValvobexPanel(activity, this, true, false);
        }
        
		// run kiip's init
		if (savedInstanceState != null && kiipPlugin != null)
			kiipPlugin.init(activity, savedInstanceState);
	}
	
	/**
	 * This and the other panel methods below do nothing when there is no panel.
	 */
	public void closeSidebar() {
		if (panel != null)
			panel.closeSidebar();
	}
	
	public void openSidebar() {
		if (panel != null)
			panel.openSidebar();
	}
	
	public boolean isSidebarOpen() {
		return panel != null ? panel.isSidebarOpen() : false;
	}
	
	/**
	 * Returns false with no panel, so the caller must handle the back press itself.
	 */
	public boolean onBackPressed() {
		return panel != null ? panel.onBackPressed() : false;
	}
	
	public void setEventHandler(ValvobexEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	public void setActivationButton(ValvobexActivationButton valvobexActivationButton) {
		if (panel != null)
			panel.setActivationButton(valvobexActivationButton);
	}
	
	/**
	 * The icon is stored in the controller even without a panel. Only an existing panel is
	 * refreshed at once.
	 */
	public void setIcon(ValvobexIcon icon) {
		ValvobexController.instance.setIcon(icon);
		if (panel != null)
			panel.setIcon();
	}
	
	/**********************************************************************
	 * These calls pause and resume the swipe gestures of the sidebar
	 **********************************************************************/
	public void pauseSwipe() {
		if (panel != null)
			panel.pauseSwipe();
	}

	public void resumeSwipe() {
		if (panel != null)
			panel.resumeSwipe();
	}

	/**********************************************************************
	 * Initializes the plugins on the application level
	 **********************************************************************/
	
	public static void initApp(Application app) {
        // run kiip app init
		if (ValvobexKiipPluginChecker.isValid())
			ValvobexKiipPlugin.initApp(app);
	}

	/**
	 * Stored statically and read later, for example by openChat. Set it before any open call, as
	 * the class example does before the constructor.
	 */
	public static void setAppId(String anAppId) {
		ValvobexPreferences.appId = anAppId;
	}

	public static void setLogLevel(ValvobexLogger.ValvobexLogLevel aLogLevel) {
		ValvobexLogger.setLogLevel(aLogLevel);
	}

	public static void setDebugMode(boolean value) {
		ValvobexHelper.setDebugMode(value);
	}

	/**********************************************************************
	 * Saves a moment and triggers a potential rewarding action (if enabled).
	 * Example call: saveMoment('app-bootstrap')
	 **********************************************************************/

	public void saveMoment(String momentId) {
		// With the plugin, the moment is forwarded. Without it, an error is logged only if loaded
		// application data says Kiip is enabled. Otherwise the call is silently ignored, including
		// before that data arrives.
		if (kiipPlugin != null) {
			// pass the moment to kiip
			kiipPlugin.saveMoment(momentId);
		}
		else if (ValvobexPreferences.instance.applicationData != null && 
				ValvobexPreferences.instance.applicationData.kiipEnabled)
			ValvobexLogger.e("Failed saving moment to reward system, did you add the plugin's jar?");
	}
	
	public void setPopInAdsEnabled(boolean value) {
		if (panel != null)
			panel.setBannerEnabled(value);
	}

	public void showPopInAdNow() {
		if (panel != null)
			panel.showBanner();
	}

	public static void setTwitterCredentials(String twitterAppToken, String twitterAppSecret) {
		ValvobexTwitterAgent.instance.setCredentials(twitterAppToken, twitterAppSecret);
	}

	public static void setGoogleAppPublicKey(String publicKey) {
		ValvobexStoreController.instance.setAppPublicKey(publicKey);
	}

	/**
	 * Each open method wraps its start in a Runnable and passes it to checkInitialization. The
	 * screen opens at once if Valvobex data was ever received, or through the initializing dialog
	 * otherwise.
	 */
	public static void openActivityFeed(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexFeedActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	public static void openInbox(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexInboxActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}

	public static void openChatRooms(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexChatroomActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}

	public static void openQuiz(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexQuizIntroActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}

	public static void openFeedback(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexFeedbackRootActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}

	public static void openFindFriends(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexFindFriendsRootActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}

	public static void openRadar(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexRadarActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	public static void openLeaderboard(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
		        Intent i = new Intent(aActivity, ValvobexScoresActivity.class);
		        aActivity.startActivity(i);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	/**
	 * Same path as openMyProfile: a logged-out user gets login, a logged-in user gets the profile.
	 */
	public static void openLogin(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
				performProfileLogic(aActivity, false);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	/**
	 * The only open method that skips checkInitialization, so the menu starts even before any
	 * Valvobex data is received.
	 */
	public static void openMenu(final Activity aActivity) {
        Intent i = new Intent(aActivity, ValvobexMenuActivity.class);
        aActivity.startActivity(i);
	}
	
	/**
	 * A user who is already logged in gets the profile screen, not signup.
	 */
	public static void openSignup(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
				performProfileLogic(aActivity, true);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	public static void openMyProfile(final Activity aActivity) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
				performProfileLogic(aActivity, false);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	public static void openChat(final Activity aActivity, final String otherUserId) {
		Runnable completionHandler = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(aActivity, ValvobexChatActivity.class);
				// Built when the handler runs, so it uses the app id current at that moment, not
				// when openChat was called.
				ValvobexUserIdentifier userIdentifier = new ValvobexUserIdentifier(ValvobexPreferences.appId, otherUserId);
				intent.putExtra("user", userIdentifier);
				aActivity.startActivity(intent);
			}
		};
		
		checkInitialization(aActivity, completionHandler);
	}
	
	/**
	 * A missing user and an anonymous user both count as logged out, the same test isLoggedIn
	 * uses.
	 */
	private static void performProfileLogic(Activity aActivity, boolean isSignup) {
		// check if we're logged in
		if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
			if (isSignup) {
		        Intent i = new Intent(aActivity, ValvobexSignUpRootActivity.class);
		        aActivity.startActivity(i);
			}
			else {
		        Intent i = new Intent(aActivity, ValvobexLoginRootActivity.class);
		        aActivity.startActivity(i);
			}
		}
		else {
	        Intent i = new Intent(aActivity, ValvobexMyProfileActivity.class);
	        aActivity.startActivity(i);
		}
	}
	

	public static boolean isLoggedIn() {
		return ValvobexPreferences.instance.user != null && !ValvobexPreferences.instance.user.isAnonymous();
	}

	public static void preloadInbox() {
		ValvobexInboxController.instance.getDataIfNecessary();
	}


	public static void preloadChatRooms() {
		ValvobexChatroomController.instance.getDataIfNecessary();
	}


	public static void preloadActivityFeed() {
		ValvobexFeedController.instance.getDataIfNecessary();
	}

	/**************************************************************
	 * I N T E R N A L
	 **************************************************************/

	private static boolean checkInitialization(final Activity aActivity, final Runnable completionHandler) {
		// Returns true when the handler was run directly on the UI thread. runOnUiThread runs it
		// immediately if already on that thread. Returns false when the dialog was given the
		// handler instead.
		boolean initialized = true;
		
		// if we didn't get data from valvobex -- show loading
		if (!ValvobexPreferences.instance.everGotValvobexData) {
			// display initialization dialog
			ValvobexDisplayUtils.displayInitializingDialog(aActivity, completionHandler);
			initialized = false;
		}
		else {
			// load activity
			aActivity.runOnUiThread(completionHandler);
		}
		
		return initialized;
	}

	public static boolean isWithSidebar() {
		return withPanel;
	}

	public static String getUserId() {
		// Null only when there is no user. An anonymous user still returns its id.
		return ValvobexPreferences.instance.user != null ? ValvobexPreferences.instance.user.userId : null;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Returns 0 for null or any feature not listed below, so a new ValvobexFeature constant reads 0
	 * until a branch is added.
	 */
	public static int getBadgeValue(ValvobexFeature feature) {
		int badge = 0;

		if (feature == ValvobexFeature.ACTIVITY)
			badge = ValvobexFeedController.instance.getNewMessagesNumber();
		else if (feature == ValvobexFeature.INBOX)
			badge = ValvobexInboxController.instance.getNewChatsNumber();
		else if (feature == ValvobexFeature.FIND_FRIENDS)
			badge = ValvobexFriendsController.instance.getUnfollowedUsersNumber();
		else if (feature == ValvobexFeature.RADAR)
			badge = ValvobexFriendsController.instance.getNearByUsersNumber();
		else if (feature == ValvobexFeature.CHAT_ROOMS)
			badge = ValvobexChatroomController.instance.getNewTopicsNumber();

		return badge;
	}

	public void sendFeed(String message, String descriptionImageUrl, String descriptionText, String descriptionSubText, String actionVerb, String actionId) {
		ValvobexHelper.sendFeed(message, descriptionImageUrl, descriptionText, descriptionSubText, actionVerb, actionId);
	}
	
}
