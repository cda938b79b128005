/*
 * Shows the "mine" tab: a user header with avatar, nickname and VIP text, two header value slots
 * and a grouped list of blocks. Two async tasks feed the screen. Locally stored blocks are split
 * into header blocks and list groups, and a network user status sets the VIP text. EventBus events
 * pass through a weak-reference Handler and re-run those tasks or refresh the settings badge. Tab
 * clicks and activity resumes run a token-expiry check, guarded by a flag, that can prompt the
 * user to log in again. `blocksGrouped` is one list shared with the adapter and is changed in
 * place before each notify call.
 */
package com.talvalio.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.task.CheckTokenTimeOutTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.UserStatus;
import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.BlocksManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MyInfoActivity;
import com.talvalio.ui.activity.SetupActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.adapter.MineBlocksGroupAdapter;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.CommonUtils;
import com.talvalio.widget.GlideCircleTransform;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的——主页面
 */
public class TabMineFragment extends TabsBaseFragment{
	/**
	 * Log tag, used when the guest-token call fails after a timed-out token.
	 */
	protected static final String TAG = "TabMineFragment";

	/**
	 * Set in onCreate and set again in updateHeadAndNick. It is the context for badges, the
	 * adapter and every navigation call.
	 */
	private MainActivity mAttachActivity = null;
	private RecyclerView rvBlocks;

	/**
	 * Becomes true only at the end of onViewCreated, after views are bound and loading has
	 * started.
	 */
	private boolean isViewCreated = false;

	// 任务id
	private static final int TASK_GET_BLOCKS_LOCAL = 10;// 获取本地栏目
	private static final int TASK_GET_USER_SHORT_INFO = 11;// 获取用户简要信息

	private TextView tvNick;

	private TextView tvCouponName;
	private TextView tvCoupon;
	private TextView tvIntagralName;
	private TextView tvIntagral;
	private TextView tvUserComment;
	private ImageView ivHead;
	private ImageView ibSetup;
	private BadgeView bvSetup;
	private BadgeView bvCoupon;
	private BadgeView bvIntagral;
	private LinearLayout llCoupon;
	private LinearLayout llIntegral;
	private long startLoadTime;
	private EventBusHandler eventBusHandler;
	private MineBlocksGroupAdapter blocksGroupAdapter;

	/**
	 * The same list instance is handed to MineBlocksGroupAdapter, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<List<Block>> blocksGrouped = new ArrayList<>();
	/**
	 * Set when a token check starts. Every branch of the check's callback clears it again, so a
	 * second check cannot start while one is pending.
	 */
	private boolean isTokenChecking = false;// token校验异步任务执行中

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAttachActivity = (MainActivity) getActivity();
		// The handler must exist before registration, because eventReceived forwards every event
		// to it.
		eventBusHandler = new EventBusHandler(this);
		// Registered per onCreate and paired with the unregister in onDestroy.
		EventUtil.registerEventManger(this);// 每次都进行注册
		isProgressBarShowable = false;//不显示进度条
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Because a root is given, the layout is attached to the base container and the container
		// itself is returned, so later lookups search inside it.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_mine, flBaseFragmentContainer);//首页fragment完全自定义化，标题等
		// On KitKat and later, the title view is padded down by the status bar height instead of
		// relying on fitsSystemWindows.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			View vTitle = contentView.findViewById(R.id.v_title);
			if(vTitle != null){//为了兼容不带标题栏的页面
				vTitle.setFitsSystemWindows(false);
				vTitle.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
			}
		}
		AppUtils.setStatusBarMode(getActivity(), false);//设置状态栏模式
		// findViews must run before setupViews, because the badges attach to views found there.
		findViews(contentView);
		setupViews();
		super.onViewCreated(view, savedInstanceState);
		isViewCreated = true;
		startLoadTime = System.currentTimeMillis();
		// Loading starts only once the views exist, since both task results write straight into
		// them.
		initData();
	}

	/**
	 * 数据
	 */
	private void initData() {
		// Blocks are read on the thread-pool executor; the user-status task uses the default
		// executor.
		executeAsyncTask(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR, true, TASK_GET_BLOCKS_LOCAL);
		executeAsyncTask(TASK_GET_USER_SHORT_INFO);

		// Relies on bvSetup, which setupViews created just before.
		updateBvSetup();
	}

	/**
	 * 查找界面控件
	 */
	private void findViews(View v) {
		ivHead = (ImageView) v.findViewById(R.id.iv_head);
		tvNick = (TextView) v.findViewById(R.id.tv_nick);
		tvUserComment = (TextView) v.findViewById(R.id.tv_user_comment);
		ibSetup = (ImageView) v.findViewById(R.id.ib_setup);
		tvCoupon = (TextView) v.findViewById(R.id.tv_coupon);
		tvCouponName = (TextView) v.findViewById(R.id.tv_coupon_name);
		tvIntagral = (TextView) v.findViewById(R.id.tv_integral);
		tvIntagralName = (TextView) v.findViewById(R.id.tv_integral_name);
		rvBlocks = (RecyclerView) v.findViewById(R.id.rv_mine_blocks);
		llCoupon = (LinearLayout) v.findViewById(R.id.ll_coupon);
		llIntegral = (LinearLayout) v.findViewById(R.id.ll_integral);

		// The fragment is the listener for every clickable header view; onClick dispatches by view
		// id.
		llCoupon.setOnClickListener(this);
		llIntegral.setOnClickListener(this);
		v.findViewById(R.id.rl_mine_user_head).setOnClickListener(this);
		v.findViewById(R.id.ll_tab_mine_my_info).setOnClickListener(this);
		ibSetup.setOnClickListener(this);
		tvUserComment.setOnClickListener(this);

		//自定义数字字体，读取失败则只调整字号
		Typeface typeface = FileUtil.readAssetsFont("fonts/reznorDownwardSpiral.ttf");
		// If the asset font can't be read, the default font is kept and only the number text is
		// enlarged to 23sp.
		if(typeface != null){
			tvCoupon.setTypeface(typeface);
			tvIntagral.setTypeface(typeface);
		} else {
			tvCoupon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			tvIntagral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		}
	}

	private void setupViews() {
		// Each badge starts with empty text and shows numbers up to 99.
		bvSetup = new BadgeView(mAttachActivity);
		bvSetup.setBadgeGravity(Gravity.TOP | Gravity.END);
		bvSetup.setHideOnNull(true);
		bvSetup.setBackground(9, ContextCompat.getColor(getActivity(), R.color.color_accent));
		bvSetup.setMaxNumDisp(99);
		bvSetup.setBadgeMargin(0, 5, 1, 0);
		bvSetup.setTargetView(ibSetup);
		bvSetup.setText("");

		bvCoupon = new BadgeView(mAttachActivity);
		bvCoupon.setTargetView(tvCoupon);
		configBadgeView(bvCoupon);
		bvCoupon.setText("");

		bvIntagral = new BadgeView(mAttachActivity);
		bvIntagral.setTargetView(tvIntagral);
		configBadgeView(bvIntagral);
		bvIntagral.setText("");

		// Posting defers the first avatar load to a later main-thread pass, after view setup has
		// finished.
		ivHead.post(new Runnable() {
			@Override
			public void run() {
				updateHeadUI();
			}
		});
	}

	/**
	 * Shared styling for both header-slot badges, despite the parameter name.
	 */
	private void configBadgeView(BadgeView bvCoupon) {
		bvCoupon.setBadgeGravity(Gravity.TOP | Gravity.START);
		bvCoupon.setHideOnNull(true);
		bvCoupon.setBackground(9, ContextCompat.getColor(getActivity(), R.color.color_accent));
		bvCoupon.setMaxNumDisp(99);
		MineBlocksGroupAdapter.adjBlockBadgeMargin(bvCoupon);
	}

	/**
	 * UI界面是否已经创建完成
	 */
	public boolean isViewCreated(){
		return isViewCreated;
	}

	@Override
	protected Object doInBackgroundTask(int taskId, Object[] params) throws NormalException {
		Object result;
		switch (taskId) {
			case TASK_GET_BLOCKS_LOCAL:
				result = BlocksManager.getBlocks("mine");
				break;
			case TASK_GET_USER_SHORT_INFO:
				result = UserNetManager.getUserStatus();
				break;
			default:
				result = super.doInBackgroundTask(taskId, params);
				break;
		}
		return result;
	}

	@Override
	protected void onPostExecuteTask(int taskId, Object[] params, Object result) throws NormalException {
		super.onPostExecuteTask(taskId, params, result);
		switch (taskId) {
			case TASK_GET_BLOCKS_LOCAL:{
				onBlocksDataUpdate((List<Block>) result);
				break;
			}
			case TASK_GET_USER_SHORT_INFO:{
				UserStatus userStatus = (UserStatus) result;
				// The status is stored on the view so that a later click can open its VIP url.
				tvUserComment.setTag(userStatus);
				String vipType = userStatus.getVipType();
				// Only vipType "1" or "2" counts as VIP; any other value, including null, does
				// not.
				boolean isVip = "1".equals(vipType) || "2".equals(vipType);
				tvUserComment.setSelected(isVip);// VIP时为选中状态
				String loginStatusText;
				// Three texts are possible: logged out, logged-in VIP, or logged-in non-VIP. A
				// null text becomes empty.
				if(!UserManager.isLogined()){// 未登录
					loginStatusText = userStatus.getVipLogoutText();
				} else {// 已登录
					if(isVip){// VIP
						loginStatusText = userStatus.getVipLoginText();
					} else {// 非VIP
						loginStatusText = userStatus.getNotVipLoginText();
					}
				}
				tvUserComment.setText(StringUtil.nullToEmpty(loginStatusText));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Works on a copy so removing the message block doesn't change the task result. Header blocks
	 * are picked from the full list before that removal. An empty grouping returns early and
	 * leaves the current list shown. Otherwise the first call builds the adapter, and later calls
	 * skip equal data or replace it all. For example, 3 old groups and 4 new give removed(0,3),
	 * then inserted(0,4).
	 */
	private void onBlocksDataUpdate(List<Block> result) {
		List<Block> localBlocks = new ArrayList<>();

		//头部块
		localBlocks.addAll(result);
		List<Block> headBlocks = BlocksManager.findHeadBlocks(localBlocks);
		updateHeadBlocks(headBlocks);

		//列表组
		Block myMsgBlock = BlocksManager.getMyMsgBlock();
		if(myMsgBlock != null){
			localBlocks.remove(myMsgBlock);
		}
		List<List<Block>> blocksGrouped2 = BlocksManager.groupBlocks(localBlocks);
		if(blocksGrouped2.size() <= 0){
			return;
		}
		if(blocksGroupAdapter == null){
			blocksGrouped.addAll(blocksGrouped2);
			// Disabling nested scrolling lets the list move with its scrolling parent, with no
			// fling of its own.
			rvBlocks.setLayoutManager(new LinearLayoutManager(mAttachActivity));
			rvBlocks.setNestedScrollingEnabled(false);//取消惯性
			rvBlocks.setItemAnimator(new DefaultItemAnimator());// 设置item动画
			blocksGroupAdapter = new MineBlocksGroupAdapter(mAttachActivity, this, blocksGrouped);
			rvBlocks.setAdapter(blocksGroupAdapter);
		} else {
			if(BlocksManager.isEquals(blocksGrouped, blocksGrouped2)){
				return;
			}
			int blocksGroupedItemCount = blocksGrouped.size();
			//1.先删除所有数据
			if(blocksGroupedItemCount > 0){
				blocksGrouped.clear();
				blocksGroupAdapter.notifyItemRangeRemoved(0, blocksGroupedItemCount);
			}
			//2.再添加数据
			blocksGrouped.addAll(blocksGrouped2);
			blocksGroupAdapter.notifyItemRangeInserted(0, blocksGrouped2.size());
		}
	}

	private void updateHeadBlocks(List<Block> headBlocks) {
		// Both slots are hidden first, so with zero or one header block the unused slots stay
		// hidden.
		llCoupon.setVisibility(View.GONE);
		llIntegral.setVisibility(View.GONE);
		int size = headBlocks.size();
		if(size <= 0){
			return;
		}
		Block sBlock;
		// Only the first two header blocks are shown; any further ones are ignored.
		for (int i = 0; i < size; i++) {
			sBlock = headBlocks.get(i);
			if(i == 0){
				llCoupon.setVisibility(View.VISIBLE);//先显示
				setHeadBlockItem(tvCoupon, tvCouponName, bvCoupon, sBlock);
			} else if(i == 1){
				llIntegral.setVisibility(View.VISIBLE);//先显示
				setHeadBlockItem(tvIntagral, tvIntagralName, bvIntagral, sBlock);
			}
		}
	}

	/**
	 * 设置头部栏目
	 */
	private void setHeadBlockItem(TextView tvValue, TextView tvName, BadgeView bv, Block block) {
		// The name view's tag keeps the block for onClick. The shown value depends on login state,
		// and "--" stands in when that value is empty.
		MineBlocksGroupAdapter.setBlockBadge(bv, block);
		tvName.setText(block.getName());
		tvName.setTag(block);
		if(UserManager.isLogined()){
			tvValue.setText(TextUtils.isEmpty(block.getValueLogin()) ? "--" : block.getValueLogin());
		} else {
			tvValue.setText(TextUtils.isEmpty(block.getValueLogout()) ? "--" : block.getValueLogout());
		}
		MineBlocksGroupAdapter.adjBlockBadgeMargin(bv);
	}

	/**
	 * Re-runs both load tasks and redraws the avatar and nickname.
	 */
	public void updateUiAfterLoginStatusChanged() {
		executeAsyncTask(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR, true, TASK_GET_BLOCKS_LOCAL);
		executeAsyncTask(TASK_GET_USER_SHORT_INFO);
		updateHeadUI();
	}

	public void handleOnActivityResume() {
		//检查token是否已经过期
		checkToken();
	}

	/**
	 * 更新bvSetup显示控件
	 */
	public void updateBvSetup() {
		// The settings badge's hide-on-null setting is true only while upgradeTag equals "2".
		bvSetup.setHideOnNull("2".equals(MainApplication.upgradeTag));
		bvSetup.setText("");
	}

	// eventbus
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventUtil.unRegisterEventManger(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void clickEvent() {
		// The base method runs first; then a token check runs on every tab click.
		super.clickEvent();
		checkToken();// token过期校验
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 校验token
	 */
	public void checkToken(){
		//1.校验当前是否已经登录，token是否已经过期
		if(UserManager.isLogined() && !isTokenChecking && !CheckTokenTimeOutTask.isLoading){
			isTokenChecking = true;// 是否正在校验token
			new CheckTokenTimeOutTask(new CheckTokenTimeOutTask.CheckTokenCallBack() {
				@Override
				public void callBack(boolean timeout) {
					if(mAttachActivity == null || mAttachActivity.isFinishing()){
						isTokenChecking = false;// 是否正在校验token
						return ;
					}
					if(UserManager.isLogined() && timeout){
						AlertDialogManager.CustomizeDialogLister loginLater = new AlertDialogManager.CustomizeDialogLister() {
							@Override
							public void onClick(AlertDialog dialog) {
								new AsyncTask<Void, Void, Void>(){
									@Override
									protected Void doInBackground(Void... voids) {
										try {
											// A failure is logged and the flag is still cleared,
											// so later checks are not blocked.
											UserNetManager.getGuestToken();// 获取游客token
											UserManager.onLogout();
										} catch (NormalException e){
											LogUtils.e(TAG, e);
										}
										isTokenChecking = false;// 是否正在校验token
										return null;
									}
								}.execute();
								AlertDialogManager.closeDialogIfExisted(dialog);
							}
						};

						AlertDialogManager.CustomizeDialogLister loginNow = new AlertDialogManager.CustomizeDialogLister() {
							@Override
							public void onClick(AlertDialog dialog) {
								if(mAttachActivity == null || mAttachActivity.isFinishing()){
									isTokenChecking = false;// 是否正在校验token
									return ;
								}
								//执行登录操作
								UserManager.goToLoginActivity(mAttachActivity);
								//关闭对话框
								AlertDialogManager.closeDialogIfExisted(dialog);
								isTokenChecking = false;// 是否正在校验token
							}
						};
						AlertDialogManager.showCustomizeDialog(mAttachActivity, "", MainApplication.getStringById(R.string.login_or_not_after_time_out), MainApplication.getStringById(R.string.no), MainApplication.getStringById(R.string.yes), loginLater, loginNow, false, false);
					}else{
						isTokenChecking = false;// 是否正在校验token
					}
				}
			}).execute();
		}
	}

	/**
	 * 验证当前用户是否已经登录
	 *
	 * @return false:当前未登录
	 */
	private boolean checkIfLogin() {
		boolean checkResult = UserManager.isLogined();
		if (!checkResult) {
			mAttachActivity.startActivityForResult(new Intent(mAttachActivity, LoginActivity.class), 103);
		}
		return checkResult;
	}

	@Override
	public void onClick(View v) {
		// Two separate fast-click guards apply, one before and one after the base handler.
		if(AppUtils.isFastClick()){
			return;
		}

		super.onClick(v);

		if (CommonUtils.isFastClick()){
			return;
		}

		switch (v.getId()) {
			case R.id.ib_setup:{
				onEvent(R.string.event_cxyapp_e_my_settings);
				mAttachActivity.startActivity(new Intent(mAttachActivity, SetupActivity.class));
				break;
			}
			case R.id.ll_coupon: {
				// The tag is null until header blocks have loaded, so early clicks do nothing.
				// This slot opens its url only after a login check.
				Block tag = (Block) tvCouponName.getTag();
				if(tag != null){
					onEvent(getString(R.string.dynamics_event_mine_user_asset), 1, tag.getEventId());
					if (checkIfLogin()) {//需要登录
						BaseWebViewManager.enter(mAttachActivity, tag.getTargetUrl());
					}
				}
				break;
			}
			case R.id.ll_integral:{
				Block tag = (Block) tvIntagralName.getTag();
				if(tag != null){
					onEvent(getString(R.string.dynamics_event_mine_user_asset), 2, tag.getEventId());
					// This slot needs no login, but its url must be non-empty.
					String targetUrl = tag.getTargetUrl();
					if(!TextUtils.isEmpty(targetUrl)){
						BaseWebViewManager.enter(mAttachActivity, targetUrl);
					}
				}
				break;
			}
			case R.id.ll_tab_mine_my_info:{
				if (checkIfLogin()) {//需要登录
					onEvent(R.string.event_cxyapp_e_my_head);
					MyInfoActivity.enterWithRequestCode(mAttachActivity, 104);
				}
				break;
			}
			case R.id.tv_user_comment:{
				// A non-empty VIP url takes priority. Without one, the click falls back to the
				// profile page behind a login check.
				boolean isClickPerform = false;
				UserStatus userStatus = (UserStatus) tvUserComment.getTag();
				if(userStatus != null && !TextUtils.isEmpty(userStatus.getVipUrl())){
					onEvent(R.string.event_cxyapp_e_my_vipIcon);
					BaseWebViewManager.enter(mAttachActivity, userStatus.getVipUrl());
					isClickPerform = true;
				}
				if(!isClickPerform){
					if (checkIfLogin()) {//执行登录
						onEvent(R.string.event_cxyapp_e_my_head);
						MyInfoActivity.enterWithRequestCode(mAttachActivity, 104);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Started from the activity with request code 100, so the scan result goes to the activity.
	 */
	private void jumpScanPage() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		getActivity().startActivityForResult(intent, 100);
	}

	/**
	 * 更新头像、昵称显示
	 */
	public void updateHeadUI() {
		updateHeadUI("");
	}

	/**
	 * The getContext checks keep Glide from loading while the fragment is detached. When logged
	 * out, the nickname and default avatar are reset.
	 */
	public void updateHeadUI(String photoUrl) {
		if (UserManager.isLogined()) {
			User user = UserManager.getUser();
			updateHeadAndNick(photoUrl, user);
		} else {
			tvNick.setText(R.string.unlogin);
			if (getContext() != null) {
				Glide.with(getContext()).load(R.drawable.img_ib_common_head_default)
						.bitmapTransform(
								new GlideCircleTransform(getActivity(),
										DisplayUtils.dip2px(getActivity(), 0.5f), Color.parseColor("#07000000"))
						)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(ivHead);
			}
		}
	}

	//设置用户积分优惠卷
	public void resetUserWalleyPointCoupon(){
		// Resets both header values to their default strings.
		tvCoupon.setText(R.string.user_coupon_default);
		tvIntagral.setText(R.string.user_integral_default);
	}

	/**
	 * Nickname falls back to the phone number when the name is empty. An 11-digit phone has
	 * characters 3 to 5 masked, so "12345678901" becomes "123***78901". For the avatar, a user
	 * image starting with "http" wins over photoUrl, which wins over the logged-in default
	 * drawable.
	 */
	private void updateHeadAndNick(String photoUrl, User user) {
		String uName = user.getName();
		String phone = StringUtil.nullToEmpty(user.getPhone());
		if (TextUtils.isEmpty(uName)) {//name为空，则用手机号代替
			if (!TextUtils.isEmpty(phone) && phone.length() == 11) {//手机号隐藏中间三位显示
				phone = phone.substring(0, 3) + "***" + phone.substring(6, 11);
				tvNick.setText(phone);
			}else{
				tvNick.setText(phone);
			}
		} else {
			tvNick.setText(uName);
		}
		// Refreshed because this can run after the host activity was recreated.
		mAttachActivity = (MainActivity) getActivity();
		DrawableTypeRequest request = null;
		if(!TextUtils.isEmpty(photoUrl) && getContext() != null){
			request = Glide.with(getContext()).load(photoUrl);
		}
		if(request == null && getContext() != null){
			request = Glide.with(getContext()).load(R.drawable.img_ib_common_head_default_logined);
		}
		if (!TextUtils.isEmpty(user.getImage()) && user.getImage().startsWith("http") && getContext() != null) {// 头像图片，网络请求图片
			request = Glide.with(getContext()).load(user.getImage());
		}
		if(request != null){
			request.placeholder(R.drawable.img_ib_common_head_default_logined)
					.thumbnail(0.1f)
					.bitmapTransform(new GlideCircleTransform(getActivity(), DisplayUtils.dip2px(getActivity(), 0.5f), Color.parseColor("#07000000")))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(ivHead);
		}
	}

	@Override
	public String setPageEventId() {
		return MainApplication.getStringById(R.string.event_cxyapp_p_main_mine);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventReceived(MyEvent obj){
		Message msg = eventBusHandler.obtainMessage();
		msg.obj = obj;
		eventBusHandler.sendMessage(msg);
	}

	/**
	 * Static, with a weak reference, so queued messages don't keep a destroyed fragment alive;
	 * messages arriving after collection are dropped.
	 */
	private static class EventBusHandler extends Handler {
		WeakReference<TabMineFragment> mFragment;

		public EventBusHandler(TabMineFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TabMineFragment fragment = mFragment.get();
			if (fragment == null) return;
			MyEvent event;
			if(msg.obj == null){
				// A null payload becomes an empty MyEvent, so the id checks below never
				// dereference null.
				event = new MyEvent();
			}else{
				event = (MyEvent) msg.obj;
			}
			// User-info and login-state events both trigger the full refresh. A block update
			// reloads only blocks, and a new version only refreshes the settings badge.
			if("App_UserInfoChanged".equals(event.getEventId())){
				fragment.updateUiAfterLoginStatusChanged();
			}else if("App_LoginStateChanged".equals(event.getEventId())){
				fragment.updateUiAfterLoginStatusChanged();
			}else if("App_UpdateBlocks".equals(event.getEventId())){
				fragment.executeAsyncTask(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR, true, TASK_GET_BLOCKS_LOCAL);
			}else if("App_HasNewVersion".equals(event.getEventId())){
				fragment.updateBvSetup();
			}
		}
	}

	@Override
	public void onSelected() {
		AppUtils.setStatusBarMode(getActivity(), false);

		long currentTimeMillis = System.currentTimeMillis();
		if(getActivity() != null && getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).checkAndUpdateBlocksFromNet();
			executeAsyncTask(TASK_GET_USER_SHORT_INFO);
		}
		startLoadTime = currentTimeMillis;
	}
}
