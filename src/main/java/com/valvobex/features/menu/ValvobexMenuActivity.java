package com.valvobex.features.menu;

import android.app.Activity;

public class ValvobexMenuActivity extends Activity {
}
