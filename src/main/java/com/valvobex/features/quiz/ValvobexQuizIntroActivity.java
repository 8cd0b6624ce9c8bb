package com.valvobex.features.quiz;

import android.app.Activity;

public class ValvobexQuizIntroActivity extends Activity {
}
