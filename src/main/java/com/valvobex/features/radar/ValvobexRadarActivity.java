package com.valvobex.features.radar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.general.ValvobexResources;

/**
 * The radar: the users near the device, nearest first, each with its distance. The map of the
 * original screen is not rebuilt; the list is the radar.
 */
public class ValvobexRadarActivity extends Activity {

	private Runnable observer = new Runnable() {

		@Override
		public void run() {
			showUsers();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_radar"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ValvobexFriendsController.instance.addDataObserver(observer);
		showUsers();
		ValvobexFriendsController.instance.updateNearByUsers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ValvobexFriendsController.instance.removeDataObserver(observer);
	}

	private void showUsers() {
		ViewGroup list = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexRadarListLayout"));
		list.removeAllViews();
		for (ValvobexUser user : ValvobexFriendsController.instance.nearByUsers) {
			View row = getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_radar_item"), list, false);
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"))).setText(user.getName());
			((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemDistance"))).setText(String.format("%.1f km", user.distance));
			list.addView(row);
		}
		findViewById(ValvobexResources.getResourceId("id/valvobexRadarOverlaySubtitle")).setVisibility(
				ValvobexFriendsController.instance.nearByUsers.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
