/*
 * Shows ValvobexFriendsController's nearByUsers as rows built by hand. loadData asks the
 * controller to update that list, and showData rebuilds the rows from it in the list's order.
 * getController hands the controller to the ValvobexDataActivity base.
 */
package com.valvobex.features.radar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexDataController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.features.ValvobexDataActivity;
import com.valvobex.general.ValvobexResources;

/**
 * The radar: the users near the device, nearest first, each with its distance. The map of the
 * original screen is not rebuilt; the list is the radar.
 */
public class ValvobexRadarActivity extends ValvobexDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_radar"));
	}

	@Override
	protected ValvobexDataController getController() {
		return ValvobexFriendsController.instance;
	}

	@Override
	protected void loadData() {
		ValvobexFriendsController.instance.updateNearByUsers();
	}

	@Override
	protected void showData() {
		ViewGroup list = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexRadarListLayout"));
		// Rows are rebuilt from scratch on each showData, so users no longer in the list
		// disappear.
		list.removeAllViews();
		for (ValvobexUser user : ValvobexFriendsController.instance.nearByUsers) {
			// The distance is shown with one decimal in the default locale, so 12.04 becomes "12.0
			// km", with a comma separator in locales that use one.
			View row = getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_radar_item"), list, false);
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"))).setText(user.getName());
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemDistance"))).setText(String.format("%.1f km", user.distance));
			list.addView(row);
		}
		// The subtitle appears only when no user is near.
		findViewById(ValvobexResources.getResourceId("id/valvobexRadarOverlaySubtitle")).setVisibility(
				ValvobexFriendsController.instance.nearByUsers.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
