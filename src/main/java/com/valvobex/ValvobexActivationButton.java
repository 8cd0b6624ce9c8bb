package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ValvobexActivationButton extends RelativeLayout {

	public ValvobexActivationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
