// Stand-in for the Android-PullToRefresh library's LoadingLayout: a plain header/footer that shows the label of
// the current pull state; hidden (height 0) when not pulled or refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final TextView mText;
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading...";

    LoadingLayout(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reset();
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    CharSequence getText() {
        return mText.getText();
    }

    void pullToRefresh(int height) {
        mText.setText(mPullLabel);
        setHeight(height);
    }

    void releaseToRefresh(int height) {
        mText.setText(mReleaseLabel);
        setHeight(height);
    }

    void refreshing(int height) {
        mText.setText(mRefreshingLabel);
        setHeight(height);
    }

    void reset() {
        mText.setText(mPullLabel);
        setHeight(0);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = height;
        setLayoutParams(lp);
    }
}
