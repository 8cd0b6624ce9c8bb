package com.valvobex.features.profile;

import android.app.Activity;

public class ValvobexMyProfileActivity extends Activity {
}
