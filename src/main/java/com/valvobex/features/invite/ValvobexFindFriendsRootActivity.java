package com.valvobex.features.invite;

import android.app.Activity;

public class ValvobexFindFriendsRootActivity extends Activity {
}
