package com.valvobex.features.radar;

import android.app.Activity;

public class ValvobexRadarActivity extends Activity {
}
