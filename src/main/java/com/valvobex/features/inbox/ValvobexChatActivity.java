package com.valvobex.features.inbox;

import android.app.Activity;

public class ValvobexChatActivity extends Activity {
}
