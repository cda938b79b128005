/*
 * Gives fragments a statistics page id, duration tracking between onResume and onPause, and a
 * hidden flag that survives state saving. The page id comes from the subclass's setPageEventId in
 * onCreate. onSaveInstanceState stores isHidden() under "isFragmentHidden", and onCreate reads it
 * back to hide the fragment again after recreation.
 */
package com.talvalio.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.util.AppStatistics;

import java.util.UUID;

/**
 * Fragment基础类
 *
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Random per instance, so the start and end of one fragment's duration event match even when
     * several fragments share a page id.
     */
    private String eventUUID = UUID.randomUUID().toString();
    protected String curPageEventId;

    protected View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.curPageEventId = setPageEventId();

        FragmentActivity activity = getActivity();
        // Only a saved true value triggers hiding; a fresh start, or a fragment that was shown at
        // save time, is left alone. Each lookup is checked for null before the hide is committed.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isFragmentHidden", false)) {
            if (null != activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (null != fragmentManager) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (null != ft) {
                        ft.hide(BaseFragment.this);
                        ft.commit();
                    }
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so subclasses can reach the root view outside onCreateView.
        this.view = view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isFragmentHidden", isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppStatistics.onDurativeEventStart(eventUUID, curPageEventId);
        // A toast still showing from the previous screen is dropped when this one resumes.
        ToastUtil.cancelToast();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppStatistics.onDurativeEventEnd(eventUUID, curPageEventId);
    }

    public void onClickBack() {

    }

    /**
     * 统计方法
     *
     * @param eventId
     */
    public void onEvent(String eventId) {
        AppStatistics.onEvent(eventId);
    }

    /**
     * 统计方法
     *
     * @param eventId
     * @param value
     * @param label
     */
    public void onEvent(String eventId, int value, String label) {
        AppStatistics.onEvent(eventId, value + "", label);
    }

    /**
     * 统计方法
     *
     * @param resId 字符串资源
     */
    public void onEvent(@StringRes int resId) {
        // -1 works as a "no event" value, so callers can pass an unset id without getString being
        // called on it.
        if (resId == -1) return;
        onEvent(getString(resId));
    }


    /**
     * 设置页面事件ID
     */
    public abstract String setPageEventId();
}
