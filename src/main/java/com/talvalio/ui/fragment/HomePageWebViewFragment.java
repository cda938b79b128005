/*
 * A tab page that hosts a child BaseWebViewFragment in its own container and keeps it showing the
 * tab's URL. newInstance packs the URL, page event id and tab index into arguments, and onCreate
 * reads them back. onViewCreated inflates the title bar and makes the first onUrlUpdate call,
 * which builds the child; later calls reload the child's browser instead. The tab index picks both
 * the title text and the tag the child is registered under, and back handling and activity results
 * find the child by that same tag.
 */
package com.talvalio.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.talvalio.R;
import com.talvalio.base.BaseWebViewFragment;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.WebviewManager;

public class HomePageWebViewFragment extends TabsBaseFragment {

    /**
     * Lookups go by tag, so each tab index must map to a distinct tag here.
     */
    public static final String WEBVIEW_FRAGMENT_TAG_TAB2 = "Tab2Fragment";
    public static final String WEBVIEW_FRAGMENT_TAG_TAB3 = "Tab3Fragment";
    public static final String WEBVIEW_FRAGMENT_TAG_TAB4 = "Tab4Fragment";
    /**
     * Set only in onViewCreated, so any onUrlUpdate call made before the view exists is dropped.
     */
    private boolean isViewCreated = false;
    private BaseWebViewFragment mBaseWebViewFragment;
    private FragmentManager mFragmentManager;
    /**
     * Stays 0 when the argument is absent, and 0 falls to the tab 4 title and tag through the
     * default branches.
     */
    private int tabIndex;
    private String actualUrl = "";

    public static HomePageWebViewFragment newInstance(String actualUrl,String pageEventId, int tabIndex) {
        HomePageWebViewFragment fragment = new HomePageWebViewFragment();
        Bundle args = new Bundle(3);
        args.putString("url", actualUrl);
        args.putString("pageEventId", pageEventId);
        args.putInt(Constants.IntentKey.TAB_INDEX,tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("url")) {
            actualUrl = bundle.getString("url");
        }

        if (bundle != null && bundle.containsKey(Constants.IntentKey.TAB_INDEX)) {
            tabIndex = bundle.getInt(Constants.IntentKey.TAB_INDEX);
        }

        // The child is registered with the activity's fragment manager rather than a child
        // manager, so lookups by tag must use this same manager.
        mFragmentManager = getActivity().getSupportFragmentManager();
    }

    /**
     * Any index other than 2 or 3, such as 0 or 5, yields the tab 4 title.
     */
    private String getTabName(int index) {
        switch (index) {
            case 2:
                return getResources().getString(R.string.fragment_tab2);
            case 3:
                return getResources().getString(R.string.fragment_tab3);
            default:
                return getResources().getString(R.string.fragment_tab4);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout goes into the container inherited from TabsBaseFragment, which holds both the
        // title bar and the child's container.
        LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_page_webview, flBaseFragmentContainer);
        RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        // 沉浸式状态bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rl_title != null) {
            rl_title.setFitsSystemWindows(false);
            // The title bar is given top padding equal to the status bar height so its content
            // sits below the status bar.
            rl_title.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
        }

        AppUtils.setStatusBarMode(getActivity(), false);

        ((TextView)view.findViewById(R.id.tv_title)).setText(getTabName(tabIndex));

        isViewCreated = true;

        // The inherited curPageEventId is passed, so the current id is kept when no new one is
        // given.
        onUrlUpdate(actualUrl,curPageEventId);
    }

    /**
     * The first call creates the child with this URL under the tab's tag, and later calls load the
     * URL into the existing child's browser. An empty pageEventId leaves curPageEventId unchanged.
     */
    public void onUrlUpdate(String url,String pageEventId){
        if (!isViewCreated()){
            return;
        }

        if (!TextUtils.isEmpty(pageEventId)){
            curPageEventId = pageEventId;
        }

        if (mBaseWebViewFragment == null) {
            mBaseWebViewFragment = new BaseWebViewFragment.Builder()
                    .setFragmentManager(mFragmentManager)
                    .setFragmentTag(getFragmentTag(tabIndex))
                    .setContainerLayoutId(R.id.layout_fragmentContainerHomePageTab)
                    .setUrl(url)
                    .setNeedHideTitleLayoutAfterEnter(true)
                    .setNeedSwipe(false)
                    .create();
        } else {
            WebviewManager.loadUrl(url,mBaseWebViewFragment.browser);
        }
    }

    public boolean isViewCreated(){
        return isViewCreated;
    }

    public boolean handleGoBack() {
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment.getBaseWebViewFragmentByTag(mFragmentManager, getFragmentTag(tabIndex));
        // Returns true when no child is registered under the tab's tag; otherwise it returns
        // whatever the child's handleGoBack returns.
        return baseWebViewFragment == null ? true : baseWebViewFragment.handleGoBack();

    }

    @Override
    public void clickEvent() {
        super.clickEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the child found by tag and are ignored if there is none.
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment.getBaseWebViewFragmentByTag(mFragmentManager, getFragmentTag(tabIndex));
        if (baseWebViewFragment == null) {
            return;
        }
        baseWebViewFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String setPageEventId() {
        // Uses the id from the arguments if present, otherwise the default string resource.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("pageEventId")) {
            return bundle.getString("pageEventId");
        } else {
            return getString(R.string.event_cxyapp_p_webViewv2_sub);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSelected(){
        // Reapplies the same status bar mode as onViewCreated each time this tab is selected.
        AppUtils.setStatusBarMode(getActivity(), false);
    }

    /**
     * This is static, so callers can find a tab's child by tag without an instance. For example, 3
     * gives Tab3Fragment, and any other value except 2 gives Tab4Fragment.
     */
    public static String getFragmentTag(int index){
        switch (index){
            case 2:
                return WEBVIEW_FRAGMENT_TAG_TAB2;
            case 3:
                return WEBVIEW_FRAGMENT_TAG_TAB3;
            default:
                return WEBVIEW_FRAGMENT_TAG_TAB4;
        }
    }

}
