package com.valvobex;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * Shows the like count and state for one object. Call setLikeObject before the view can be tapped,
 * because the click handler and onDone use objectId and valvobex.
 */
public class ValvobexLikeButton extends RelativeLayout {
	
	/**
	 * A no-argument Handler binds to the looper of the thread that built the view, so posted view
	 * updates run there whatever thread calls back.
	 */
	protected Handler handler = new Handler();
	private Valvobex valvobex;
	private int numLikes;
	protected boolean isLike;
	private boolean isRetryWaiting;
	private String objectId;
	private String objectDesc;
	private ValvobexLikeObjectType objectType;
	private ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
		
		@Override
		public void onError(String error) {
			// the state and count stay as they were, and the button can be tapped again
			displayLikes();
		}
		
		@Override
		public void onDone() {
			// Flips the local state instead of reading it from the response. This holds because
			// the button stays disabled from the click until displayLikes, so only one toggle is
			// in flight.
			isLike = !isLike;
			// save current state in preferences
			ValvobexPreferences.instance.userInfo.setObjectLiked(objectId, isLike);
			// update like icon and number
			if (isLike) {
				// The moment id is "like-" plus the object id, for example "like-42".
				if (isKiipEnabled())
					valvobex.saveMoment("like-" + objectId);
					
				numLikes++;
			}
			else {
				// Clamped so a stale count of 0 stays 0 after an unlike.
				numLikes--;
				if (numLikes < 0)
					numLikes = 0;
			}
			
			displayLikes();
		}
	});
	
	/**
	 * Field initializers run after super(context, attrs), so getContext() is already valid here.
	 */
	private LayoutInflater inflater = LayoutInflater.from(getContext());

	
	public ValvobexLikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Resource ids must be initialised before any getResourceId lookup below.
		ValvobexResources.instance.initResourceIds(getContext());
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_like_button"), this);
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stays disabled with progress shown until displayLikes re-enables it, blocking a
				// second tap while a request is pending.
				setEnabled(false);
				setProgressVisibility(true);
				if (isLike)
					protocolWrapper.unlike(objectId);
				else
					protocolWrapper.like(objectId, objectType, objectDesc);
			}
		});
	}
	
	protected void displayLikes() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				updateLikeImage();
				TextView likeNumber = (TextView)findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber"));
				likeNumber.setText("" + numLikes);
				setEnabled(true);
				setProgressVisibility(false);
			}
		});
	}
	
	/***********************************************
	 * 
	 * @param anObjectId
	 * this will create an object without a type to get the likes/isLike
	 */
	public void setLikeObject(Valvobex aValvobex, String anObjectId) {
		setLikeObject(aValvobex, anObjectId, null, null);
	}	

	/***********************************************
	 * 
	 * @param anObjectId
	 * the id of the object to get likes and isLike from
	 * you can use nulls for optional parameters
	 */
	public void setLikeObject(Valvobex aValvobex, String anObjectId, ValvobexLikeObjectType anObjectType, String anObjectDesc) {
		objectId = anObjectId;
		objectType = anObjectType;
		objectDesc = anObjectDesc;
		valvobex = aValvobex;
		// The liked state comes from local preferences. The server request below supplies only the
		// count.
		isLike = ValvobexPreferences.instance.userInfo.getObjectLiked(objectId);
		getLikes();
	}
	
	private void getLikes() {
		setEnabled(false);
		setProgressVisibility(true);
		
		ValvobexProtocolWrapper aProtocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			
			@Override
			public void onError(String error) {
				// Failed loads retry every 3 s, and unsent requests every 1 s, with no limit while
				// the view is attached. Each retry builds a new wrapper.
				retry(3000);
			}
			
			@Override
			public void gotLikes(final ValvobexLikeObject likeObject) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						numLikes = likeObject.numLikes;
						displayLikes();
					}
				});
			}
		});
		if (!aProtocolWrapper.getLikes(objectId))
			// the request was not sent, try again later
			retry(1000);
		// show the current isLike state while the likes are loading
		updateLikeImage();
	}

	private void updateLikeImage() {
		ImageView likeImage = (ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexLikeImage"));
		if (isLike)
			likeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_on"));
		else
			likeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_off"));
	}
	
	private void retry(final int millis) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// a detached view waits, and loads again once it is attached
				if (getWindowToken() != null)
					getLikes();
				else
					isRetryWaiting = true;
			}
		}, millis);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isRetryWaiting) {
			isRetryWaiting = false;
			getLikes();
		}
	}
	
	private void setProgressVisibility(boolean isProgressVisible) {
		if (isProgressVisible) {
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber")).setVisibility(View.GONE);
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeProgress")).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber")).setVisibility(View.VISIBLE);
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeProgress")).setVisibility(View.GONE);
		}
	}
	
	public enum ValvobexLikeObjectType {
		NONE,
		IMAGE,
		VIDEO,
		POST,
		TOPIC,
		COMMENT,
		OTHER}

	

	/**
	 * Requires applicationData to be loaded. Reward moments for likes need Kiip enabled and Kiip
	 * data with like set.
	 */
	private boolean isKiipEnabled() {
		return ValvobexPreferences.instance.applicationData.kiipEnabled &&
				ValvobexPreferences.instance.applicationData.kiipData != null &&
				ValvobexPreferences.instance.applicationData.kiipData.like;
	}

}
