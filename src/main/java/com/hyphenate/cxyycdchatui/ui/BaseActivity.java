/*
 * Base screen that plugs a swipe-back helper into the create, post-create and destroy steps,
 * paints the status bar white, reports resume and pause to Umeng analytics, and passes activity
 * results on to every fragment in the tree. Each of the three swipe helper calls reads
 * isSwipeEnabled, so one override controls all of them together. Results go first to the top-level
 * fragments of the support fragment manager and then, depth-first, to each of their child
 * fragments.
 */
package com.hyphenate.cxyycdchatui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.widget.swipeOut.SwipeLayoutHelper;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * BaseActivity (功能类) <br />
 *
 */
@SuppressLint("Registered")
public class BaseActivity extends EaseBaseActivity {

    /**
     * (1)加入侧边返回效果：
     * <br />先初始化侧边返回效果 {@link SwipeLayoutHelper#onCreate(Activity, boolean)}
     * <br />加载资源 {@link SwipeLayoutHelper#onPostCreate(Activity, boolean)}
     * <br />*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the parent's onCreate, so the swipe helper is set up before a subclass
        // such as ChatActivity sets its content view; onPostCreate then finishes it.
        initSwipLayout(this);

        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.white));

    }


    /**
     * 加载侧边返回效果样式
     * @param savedInstanceState 数据集
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeLayoutRelaceLayer(this);
    }

    /*** umeng数据统计 */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /*** umeng数据统计 */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the swipe helper before the parent teardown, which reverses the order used on
        // create.
        swipLayoutDestory(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The size is read once; each top-level fragment gets the result, then its children
        // through handleResult.
        for (int index = 0, size = fragmentManager.getFragments().size(); index < size; index++) {
            Fragment fragment = fragmentManager.getFragments().get(index);
            handleResult(fragment, requestCode, resultCode, data);
        }
    }

    /**
     * Delivers to the fragment itself first, then recurses through its child manager, so nested
     * fragments at any depth see the result; a null list or null entry is skipped.
     */
    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        List<Fragment> list = fragmentManager.getFragments();
        if (list != null) {
            for (Fragment childFragment : list) {
                if (childFragment != null) {
                    handleResult(childFragment, requestCode, resultCode, data);
                }
            }
        }
    }

    protected void initSwipLayout(Activity activity) {
        SwipeLayoutHelper.onCreate(activity, isSwipeEnabled());
    }
    protected void swipeLayoutRelaceLayer(Activity activity) {
        SwipeLayoutHelper.onPostCreate(activity, isSwipeEnabled());
    }
    protected void swipLayoutDestory(Activity activity) {
        SwipeLayoutHelper.onDestory(activity, isSwipeEnabled());
    }

    /**
     * All three swipe helper calls read this value, so a subclass that returns false turns off
     * swipe-back on create, post-create and destroy alike.
     */
    public boolean isSwipeEnabled() {
        return true;
    }


}
