package com.valvobex.features.profile;

import android.app.Activity;

public class ValvobexSignUpRootActivity extends Activity {
}
