/*
 * Embeds a CxWebView in a fragment, with its URL and optional PageConfig passed through arguments
 * built by newInstance. The page loads once the view exists, and the host can later switch pages
 * through onUrlUpdate, which skips reloading an unchanged URL. A lifecycle listener turns a finish
 * request into an exit dialog when the fragment sits in MainActivity. Lifecycle, back presses,
 * activity results and EventBus events are passed on to the view.
 */
package com.talvalio.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseJsInterface;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WebView通用类
 */
public class CommonCxWebViewFragment extends BaseFragment {
    private CxWebView cxWv;
    private CxWebView.PageConfig pageConfig;
    private String url;
    private BaseJsInterface jsInterface;


    /**
     * The bundle keys match those read in onCreate; a null config is left out, so pageConfig stays
     * null.
     */
    public static CommonCxWebViewFragment newInstance(String url, @Nullable CxWebView.PageConfig webPageConfig) {
        CommonCxWebViewFragment fragment = new CommonCxWebViewFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("url", url);
        if (webPageConfig != null) {
            bundle.putSerializable("webPageConfig", webPageConfig);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments are read before super.onCreate; without a "url" key both url and pageConfig
        // stay null.
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
            if (bundle.containsKey("webPageConfig")) {
                pageConfig = (CxWebView.PageConfig) bundle.getSerializable("webPageConfig");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutContent(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cxWv = (CxWebView) view.findViewById(R.id.cwv);
        cxWv.setInFragment(true);
        // pageConfig is null here when no config came in the arguments.
        cxWv.setPageConfig(pageConfig);
        cxWv.setLifecycleListener(new WebViewLifecycleListener() {
            @Override
            public boolean onFinish() {
                // In MainActivity the dialog is shown and true is returned instead of the default
                // result from super.onFinish.
                if (getActivity() instanceof MainActivity) {//首页弹出退出对话框
                    AlertDialogManager.showExitDialog(getActivity());
                    return true;
                }

                return super.onFinish();
            }
        });

        // The first load is forced, so the stored url starts even though it equals this.url.
        onUrlUpdate(url, null, true);

        if (cxWv != null) {
            cxWv.onCreate();
        }
        EventUtil.registerEventManger(this);
    }

    public void onUrlUpdate(String url, String eventId) {
        onUrlUpdate(url, eventId, false);
    }

    /**
     * 后续首页传递url参数时,调用该方法
     *
     * @param url  url
     * @param eventId 页面id
     */
    public void onUrlUpdate(String url, String eventId, boolean forceLoadUrl) {
        // Calls before onViewCreated do nothing and do not store the url.
        if (cxWv == null) {
            return;
        }
        // With "a" loaded, onUrlUpdate("a", "id") returns here, so the eventId is not applied
        // either. An empty url is never treated as unchanged.
        if (!forceLoadUrl && !TextUtils.isEmpty(url) && url.equals(this.url)) {
            return;
        }
        this.url = url;
        // One bridge is created per view and reused across URL changes; onDestroyView clears it,
        // so a new view gets a fresh one.
        if (jsInterface == null) {
            jsInterface = new BaseJsInterface(getActivity(), cxWv);
        }
        // The eventId is stored only when a PageConfig exists; setPageEventId then copies it into
        // curPageEventId.
        if (!TextUtils.isEmpty(eventId) && pageConfig != null) {
            pageConfig.eventId = eventId;
            setPageEventId();
        }
        cxWv.start(url, jsInterface);
    }

    public CxWebView getCxWebView() {
        return cxWv;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cxWv != null) {
            cxWv.onResume();

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClickBack() {
        // Back presses are ignored while the fragment is hidden, so a hidden tab does not
        // navigate.
        if (cxWv != null && !isHidden()) {
            cxWv.onClickBack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cxWv != null) {
            cxWv.onPause();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cxWv != null) {
            cxWv.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void eventReceived(MyEvent myEvent) {
        if (cxWv != null) {
            cxWv.onReceivedEvent(myEvent);
        }
    }

    @Override
    public String setPageEventId() {
        // With no configured eventId it falls back to the sub-page string resource and leaves
        // curPageEventId unchanged.
        if (pageConfig != null && !TextUtils.isEmpty(pageConfig.eventId)) {
            curPageEventId = pageConfig.eventId;
            return curPageEventId;
        }
        return MainApplication.getStringById(R.string.event_cxyapp_p_webViewv3_sub);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cxWv is finished here but the field is kept, so onDestroy can still call onDestory on
        // it.
        if (cxWv != null) {
            cxWv.finish();
        }
        jsInterface = null;
    }

    @Override
    public void onDestroy() {
        if (cxWv != null) {
            cxWv.onDestory();
        }
        super.onDestroy();
        EventUtil.unRegisterEventManger(this);
    }

    /**
     * Subclasses override this to inflate a different layout, which must still contain a CxWebView
     * with id cwv.
     */
    protected int getLayoutContent() {
        return R.layout.activity_fragment_common_cxwebview;
    }
}
