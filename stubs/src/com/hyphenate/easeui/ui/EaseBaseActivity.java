// Stand-in for the EaseUI (Hyphenate chat UI) library's EaseBaseActivity: the base of the chat screens, a
// support FragmentActivity.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
