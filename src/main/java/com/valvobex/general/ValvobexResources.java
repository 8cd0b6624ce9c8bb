package com.valvobex.general;

import android.content.Context;

/**
 * Finds the SDK's resources in the host app's package by "type/name".
 */
public class ValvobexResources {

	public static ValvobexResources instance = new ValvobexResources();
	private Context context;

	public void initResourceIds(Context aContext) {
		context = aContext.getApplicationContext();
	}

	public static int getResourceId(String aTypeAndName) {
		return instance.context.getResources().getIdentifier(aTypeAndName, null, instance.context.getPackageName());
	}
}
