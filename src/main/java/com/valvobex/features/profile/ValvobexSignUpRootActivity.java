/*
 * Reads name, email and password with ValvobexLoginRootActivity's helpers and validates them
 * through the same checkForm. It then passes them to ValvobexSignUpUtils.signUp, whose listener
 * closes the screen on success or shows the error as a toast.
 */
package com.valvobex.features.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexSignUpUtils;

/**
 * Signs up with name, email and password; closes once signed up.
 */
public class ValvobexSignUpRootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_sign_up_root"));
		findViewById(ValvobexResources.getResourceId("id/valvobexSignUp")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				Activity activity = ValvobexSignUpRootActivity.this;
				String name = ValvobexLoginRootActivity.text(activity, "valvobexUserName");
				String email = ValvobexLoginRootActivity.text(activity, "valvobexEmail");
				String password = ValvobexLoginRootActivity.text(activity, "valvobexPassword");
				// Name and password go in as the varargs, so both must be non-empty alongside a
				// valid email.
				if (!ValvobexLoginRootActivity.checkForm(activity, email, name, password))
					return;
				ValvobexSignUpUtils.signUp(email, password, name, null, new ValvobexSignUpListener() {

					@Override
					public void onSuccess(String userId) {
						finish();
					}

					@Override
					public void onError(String error) {
						// Only EMAIL_TAKEN gets its own message; every other error code shows the
						// general sign-up error.
						ValvobexLoginRootActivity.toast(ValvobexSignUpRootActivity.this,
								"EMAIL_TAKEN".equals(error) ? "valvobex_text_email_already_taken" : "valvobex_text_sign_up_error");
					}
				});
			}
		});
	}
}
