/*
 * Hosts a single about page inside a fragment container, choosing the page from an integer id.
 * onCreate reads the id from saved state, or else from the launching intent, and clears any
 * fragment restored under the about tag. It then calls showFragment, which asks getFragment to
 * create and add the fragment in the same transaction before showing it. Both save-state overloads
 * write the id back under the key onCreate reads, so a recreated activity shows the same page.
 */
package com.talvalio.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.ui.fragment.AboutFragment;

public class AboutUsActivity extends BaseFragmentActivity {
    public TextView tvTitle;
    private AboutFragment fragmentAbout;
    /**
     * A value of -1 means no page has been chosen; only FRAGMENT_ABOUT maps to a fragment.
     */
    private int currentFragment = -1;
    private FragmentManager fragmentManager;

    /**
     * Also used, as the string "4", for the fragment tag, so the fragment can be found again by
     * findFragmentByTag after recreation.
     */
    public static final int FRAGMENT_ABOUT = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubActivityBeforeOnResume(this, getResources().getString(
                R.string.fragment_activity_code_detail));
        setContentView(R.layout.activity_setting_detail);

        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.vg_toolbar));

        if (savedInstanceState != null) {
            this.currentFragment = savedInstanceState.getInt("currentFragment");
        } else {

            this.currentFragment = getIntent().getIntExtra("currentFragment", -1);
        }
        tvTitle = (TextView) findViewById(R.id.tv_title);
        fragmentAbout = null;

        this.fragmentManager = getSupportFragmentManager();
        // fragmentAbout was just reset to null, so getFragment will add a new instance. Removing
        // the copy the fragment manager restored under the same tag keeps two about fragments from
        // stacking in the container.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(FRAGMENT_ABOUT));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // Committed before showFragment begins its own transaction, so the removal is queued ahead
        // of the add.
        fragmentTransaction.commit();


        showFragment(currentFragment);
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_aboutUs);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putInt("currentFragment", this.currentFragment);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentFragment", this.currentFragment);
        super.onSaveInstanceState(outState);
    }

    /**
     * 切换fragment
     */
    private void showFragment(int fragmentId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = getFragment(transaction, fragmentId);
        transaction.show(fragment);
        transaction.commit();
        currentFragment = fragmentId;
    }

    /**
     * 获取fragment 并动态加载
     */
    private Fragment getFragment(FragmentTransaction transaction, int fragmentId) {
        // Sets the title and, on first use, adds the fragment to R.id.fragment_setting inside the
        // caller's transaction, so it appears when that transaction commits. Any other id returns
        // null.
        switch (fragmentId) {
            case FRAGMENT_ABOUT:
                tvTitle.setText(R.string.about_us);
                if (fragmentAbout == null) {
                    fragmentAbout = new AboutFragment();
                    transaction.add(R.id.fragment_setting, fragmentAbout, String.valueOf(FRAGMENT_ABOUT));
                }
                return fragmentAbout;
            default:
                return null;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_toolbar_left://返回
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        fragmentAbout = null;
        super.onDestroy();
    }
}
