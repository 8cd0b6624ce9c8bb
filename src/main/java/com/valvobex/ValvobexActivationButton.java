package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexResources;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.panel.ValvobexPanelFeatures;

/**
 * The button that opens the sidebar: the icon chosen with Valvobex.setIcon and the total badge.
 * A host puts it in its layout and hands it to Valvobex.setActivationButton; a tap does nothing
 * before that.
 */
public class ValvobexActivationButton extends RelativeLayout {

	public ValvobexActivationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ValvobexResources.instance.initResourceIds(getContext());
		LayoutInflater.from(getContext()).inflate(ValvobexResources.getResourceId("layout/valvobex_activation_button"), this);
		update();
	}

	/**
	 * A tap opens aPanel's sidebar.
	 */
	public void setPanel(final ValvobexPanel aPanel) {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aPanel.openSidebar();
			}
		});
	}

	/**
	 * Shows the icon ValvobexController.instance.getIcon() names (valvobex_activation_icon_1..4)
	 * and the total badge.
	 */
	public void update() {
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexIcon"))).setImageResource(ValvobexResources
				.getResourceId("drawable/valvobex_activation_icon_" + (ValvobexController.instance.getIcon().ordinal() + 1)));
		ValvobexPanelFeatures.showBadge((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexActivationBadge")),
				ValvobexPanelFeatures.getTotalBadge());
	}
}
