package com.valvobex.features.feedback;

import android.app.Activity;

public class ValvobexFeedbackRootActivity extends Activity {
}
