/*
 * Pairs an app id with a user id as one Serializable value; the constructor stores both as given.
 */
package com.valvobex.general;

import java.io.Serializable;

public class ValvobexUserIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;
	public String appId;
	public String userId;

	public ValvobexUserIdentifier(String anAppId, String anUserId) {
		appId = anAppId;
		userId = anUserId;
	}
}
