/*
 * Base class for the main screen's tab fragments. It supplies a root layout whose FrameLayout
 * container subclasses inflate their own content into. On resume it cancels any toast and, while
 * the activity is still running, shows the activation dialog if it hasn't been shown before. Click
 * handling defaults to nothing.
 */
package com.talvalio.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentAsync;
import com.talvalio.base.IMainFragment;
import com.talvalio.common.manager.AlertDialogManager;

/**
 * 首页各tab对应Fragment的基类
 */
public abstract class TabsBaseFragment extends BaseFragmentAsync implements View.OnClickListener, IMainFragment{

	/**
	 * Null until onCreateView runs; subclasses inflate into it from onViewCreated onward.
	 */
	protected FrameLayout flBaseFragmentContainer;
	protected String subFragmentName;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.view_tab_base_fragment, container, false);
		flBaseFragmentContainer = (FrameLayout) rootView.findViewById(R.id.fl_baseFragmentContainer);
		//更新各个子Fragment的界面
		updateDifferentFragmentView(subFragmentName);//该方法在oncreate()后调用
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Clears any pending toast before a dialog may appear.
		ToastUtil.cancelToast();

		Activity activity = getActivity();
		if(activity != null && !activity.isFinishing()){
			AlertDialogManager.showActivateDialogIfHasNotShow(activity);//尚未显示过激活对话框时显示
		}

		super.onResume();
	}

	private void updateDifferentFragmentView(String subFragmentName){
		if(MainApplication.getStringById(R.string.fragment_tab1).equals(subFragmentName)){
		} else if(MainApplication.getStringById(R.string.fragment_tab2).equals(subFragmentName)){
		} else if(MainApplication.getStringById(R.string.fragment_tab3).equals(subFragmentName)){
		} else if(MainApplication.getStringById(R.string.fragment_tab4).equals(subFragmentName)){
		} else if(MainApplication.getStringById(R.string.fragment_tab_mine).equals(subFragmentName)){
		}
	}

	/**
	 * 添加view到当前fragment空间中
	 */
	protected void addViewIntoContainer(View v){
		// Adds nothing if called before onCreateView has bound the container.
		if(flBaseFragmentContainer != null){
			flBaseFragmentContainer.addView(v);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty default; TabMineFragment calls it before its own dispatch.
	 */
	@Override
	public void onClick(View v) {

	}

	public void clickEvent() {
		updateDifferentFragmentView(subFragmentName);
	}

	public void activityRestart() {
	}

}
