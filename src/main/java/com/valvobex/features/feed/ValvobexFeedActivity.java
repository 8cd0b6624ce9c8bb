package com.valvobex.features.feed;

import android.app.Activity;

public class ValvobexFeedActivity extends Activity {
}
