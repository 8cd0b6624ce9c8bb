/*
 * Wires two buttons in onCreate. Send checks the box, posts its text through a
 * ValvobexProtocolWrapper and reports the outcome as a toast. Rate us hands a market URI to
 * whatever app handles it. The EditText is captured once as a final local, so the click handler
 * and the network callbacks act on the same box.
 */
package com.valvobex.features.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * A text sent to the server as feedback (an empty one is refused), and Rate us, which opens the
 * app's store page.
 */
public class ValvobexFeedbackRootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_feedback_root"));
		final EditText text = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackEditText"));
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedback")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				// A box holding only whitespace, such as three spaces, also counts as empty. The
				// toast then shows the description text as a hint and nothing is sent.
				if (text.getText().toString().trim().length() == 0) {
					Toast.makeText(ValvobexFeedbackRootActivity.this, ValvobexResources.getResourceId("string/valvobex_text_talk_to_us_description"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The text sent is the untrimmed box content. On success the box is cleared; on
				// any error a generic internal-error toast is shown and the text stays in the box.
				new ValvobexProtocolWrapper(new ValvobexEventListener() {

					@Override
					public void onDone() {
						text.setText("");
						Toast.makeText(ValvobexFeedbackRootActivity.this, ValvobexResources.getResourceId("string/valvobex_text_thank_you"),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(String error) {
						ValvobexDisplayUtils.displayInternalErrorToast(ValvobexFeedbackRootActivity.this);
					}
				}).sendFeedback(text.getText().toString());
			}
		});
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRateUs")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				// The URI carries this app's own package name, so the store page matches whichever
				// package the app is built into.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		});
	}
}
