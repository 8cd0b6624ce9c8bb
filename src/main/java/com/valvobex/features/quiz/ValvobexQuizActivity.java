package com.valvobex.features.quiz;

import android.app.Activity;

public class ValvobexQuizActivity extends Activity {
}
