package com.valvobex.features.profile;

/**
 * Told how a sign-up, login or connect call of ValvobexSignUpUtils ended.
 */
public interface ValvobexSignUpListener {

	void onSuccess(String userId);

	void onError(String error);
}
