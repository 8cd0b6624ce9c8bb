/*
 * Reads the two fields through the shared text helper, checks them with checkForm and passes them
 * to ValvobexSignUpUtils.login. The login listener closes the screen or shows an error toast. The
 * static text, toast and checkForm helpers are package-level, so ValvobexSignUpRootActivity reuses
 * them for its own form.
 */
package com.valvobex.features.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexSignUpUtils;

/**
 * Logs in with email and password; closes once logged in.
 */
public class ValvobexLoginRootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_login_root"));
		findViewById(ValvobexResources.getResourceId("id/valvobexLogin")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				String email = text(ValvobexLoginRootActivity.this, "valvobexEmail");
				String password = text(ValvobexLoginRootActivity.this, "valvobexPassword");
				if (!checkForm(ValvobexLoginRootActivity.this, email, password))
					return;
				ValvobexSignUpUtils.login(email, password, new ValvobexSignUpListener() {

					@Override
					public void onSuccess(String userId) {
						finish();
					}

					@Override
					public void onError(String error) {
						// Only these two error codes get the login-error message. Any other code,
						// null included, gets the generic internal-error toast.
						if ("WRONG_PASSWORD".equals(error) || "USER_NOT_FOUND".equals(error))
							toast(ValvobexLoginRootActivity.this, "valvobex_text_login_error");
						else
							ValvobexDisplayUtils.displayInternalErrorToast(ValvobexLoginRootActivity.this);
					}
				});
			}
		});
		findViewById(ValvobexResources.getResourceId("id/valvobexSignUp")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				// Finishing here means Back from the sign-up screen does not return to this login
				// screen.
				startActivity(new Intent(ValvobexLoginRootActivity.this, ValvobexSignUpRootActivity.class));
				finish();
			}
		});
	}

	static String text(Activity anActivity, String anId) {
		return ((EditText)anActivity.findViewById(ValvobexResources.getResourceId("id/" + anId))).getText().toString();
	}

	static void toast(Activity anActivity, String aString) {
		Toast.makeText(anActivity, ValvobexResources.getResourceId("string/" + aString), Toast.LENGTH_LONG).show();
	}

	/**
	 * Refuses, with its message, a form with an empty field or an invalid email.
	 */
	static boolean checkForm(Activity anActivity, String anEmail, String... someValues) {
		boolean filled = anEmail.length() > 0;
		for (String value : someValues)
			filled &= value.length() > 0;
		if (filled && ValvobexSignUpUtils.isValidEmail(anEmail))
			return true;
		toast(anActivity, filled ? "valvobex_text_email_must_be_valid" : "valvobex_text_all_values_are_mandatory");
		return false;
	}
}
