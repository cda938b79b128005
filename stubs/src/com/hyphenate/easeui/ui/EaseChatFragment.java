// Stand-in for the EaseUI (Hyphenate chat UI) library's EaseChatFragment, in the customised form the app uses:
// a support Fragment for one conversation, with the public extra-info string mExpInfo and onBackPressed(),
// which closes the chat screen.
package com.hyphenate.easeui.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class EaseChatFragment extends Fragment {

    /** 会话附加信息，由宿主 Activity 在重建时保存和恢复 */
    public String mExpInfo;

    /** 返回键：关闭聊天界面 */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
