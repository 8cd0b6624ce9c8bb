/*
 * Builds the feature rows into a container once in onCreate through ValvobexPanelFeatures.addRows.
 * The container is kept in a field so onResume can refresh the rows' badges.
 */
package com.valvobex.features.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valvobex.general.ValvobexResources;
import com.valvobex.panel.ValvobexPanelFeatures;

/**
 * The sidebar's feature rows as a screen of their own.
 */
public class ValvobexMenuActivity extends Activity {

	private ViewGroup featureRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ValvobexResources.instance.initResourceIds(this);
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_menu"));
		featureRows = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeatureParent"));
		ValvobexPanelFeatures.addRows(this, featureRows, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badges are updated on every resume, so counts changed on other screens show when the
		// user returns.
		ValvobexPanelFeatures.updateBadges(featureRows);
	}
}
