package com.valvobex.features.inbox;

import android.app.Activity;

public class ValvobexInboxActivity extends Activity {
}
