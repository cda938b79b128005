/*
 * Home page variant of the web view fragment. It uses its own layout and shows the view's loading
 * page. It applies the status bar mode when the view is created and again each time the tab is
 * selected.
 */
package com.talvalio.ui.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.IMainFragment;
import com.talvalio.ui.webview.common.CxWebView;

/**
 * 首页WebView
 */
public class HomePageCxWebViewFragment extends CommonCxWebViewFragment implements IMainFragment {
    /**
     * Never changed here, so the status bar mode is always set with false.
     */
    private boolean isLightMode = false;

    public static HomePageCxWebViewFragment newInstance(String url, @Nullable CxWebView.PageConfig webPageConfig) {
        HomePageCxWebViewFragment fragment = new HomePageCxWebViewFragment();
        // Same argument keys as the parent, which reads them in its onCreate.
        Bundle bundle = new Bundle(2);
        bundle.putString("url", url);
        if (webPageConfig != null) {
            bundle.putSerializable("webPageConfig", webPageConfig);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.setStatusBarMode(getActivity(), isLightMode);
        if (getCxWebView() != null) {
            getCxWebView().setShowLoadingPage(true);
        }
    }

    @Override
    public void onSelected() {
        // Reapplied on every selection through IMainFragment, not only when the view is created.
        AppUtils.setStatusBarMode(getActivity(), isLightMode);
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.activity_fragment_home_cxwebview;
    }
}
