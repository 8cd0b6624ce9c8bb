package com.valvobex.features.chatroom;

import android.app.Activity;

public class ValvobexChatroomActivity extends Activity {
}
