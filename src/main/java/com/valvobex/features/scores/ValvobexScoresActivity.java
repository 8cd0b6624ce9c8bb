package com.valvobex.features.scores;

import android.app.Activity;

public class ValvobexScoresActivity extends Activity {
}
