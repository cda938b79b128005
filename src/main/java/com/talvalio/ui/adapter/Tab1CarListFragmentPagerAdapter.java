/*
 * Pages over a replaceable list of fragments in a FragmentStatePagerAdapter. setFragments first
 * removes the old fragments from the manager in one committed transaction and runs it at once,
 * then swaps the list and notifies. POSITION_NONE makes every page be rebuilt on notify, and a
 * null saveState keeps no saved page state.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class Tab1CarListFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Activity activity;
    private List<Fragment> fragments;
    private FragmentManager mFragmentManager;

    public Tab1CarListFragmentPagerAdapter(Activity activity, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.activity = activity;
        this.fragments = fragments;
        mFragmentManager = fm;
        notifyDataSetChanged();
    }

    public synchronized void setFragments(List<Fragment> fragments) {
        try {
            //移除老的Fragments
            if (!activity.isFinishing() && this.fragments != null) {
                FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    mCurTransaction.remove(fragment);
                }
                mCurTransaction.commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            }

            //设置新的Fragments
            this.fragments = fragments;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment is reported as gone, so notifyDataSetChanged rebuilds all pages from the
        // current list.
        return POSITION_NONE;
    }

}
