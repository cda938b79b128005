/*
 * Shows the signed-in user's profile, lets the user edit the name, sex, city, password and avatar,
 * and saves any edits when the page is left. setupView fills the views from UserManager.getUser()
 * and keeps that user in oldUser as the baseline. Edits come back through onActivityResult
 * (request codes 106, 108, 111, 115), through the sex dialog, and through the avatar picker. A
 * picked avatar goes from the picker to a background decode, then to setHeadChanged, which
 * previews it, writes it to a file and uploads it to get headUrl. The back key and the toolbar
 * button both call saveInfoAndExit, which compares the views with oldUser and either sends
 * UpdateUserInfoTask or finishes; logout runs on a separate path.
 */
package com.talvalio.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.task.ChangeIntegralRuleTask;
import com.talvalio.common.task.GetUserInfoTask;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.http.network.YouzanNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.ModifyPasswordActivity;
import com.talvalio.ui.city.CityListActivity;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.MyImageCatchUtil;
import com.talvalio.util.picture.GetPicsHelper;
import com.talvalio.util.protocol.ProtocolUtil;
import com.talvalio.widget.MyAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息界面
 *
 */
public class MyInfoActivity extends BaseActivity {
    private static final String TAG = MyInfoActivity.class.getSimpleName();
	/**
	 * Baseline user, reassigned on every setupView call; isInfoChanged compares the current views
	 * against it and treats null as a change.
	 */
	private User oldUser;
	private BaseActivity mContext;
	private TextView tvName;// 姓名
	private TextView tvPhone;
	private TextView tvSexValue;// 性别
	private TextView tvLocation;// 居住地
	private ImageView ivHead;// 头像
	private TextView tvPasswordTip;

	static final int COMMENT_OK = 201;

	private byte[] imageBytes = null;
	MyAlertDialog myAlertDialog = null;
	/**
	 * Set true once a new avatar file is prepared and reset to false when the upload fails;
	 * UpdateUserInfoTask copies headUrl into the user's image only while this is true.
	 */
	private boolean isHeadInfoChanged = false; // 要修改上传的头像信息
	/**
	 * Seeded from the stored user and replaced by the name page's result; this field, not tvName's
	 * text, is what gets compared and saved.
	 */
	private String nickName = ""; // 要修改的昵称 可为空
	/**
	 * True from the upload's onPreExecute until its onPostExecute; while it is true,
	 * saveInfoAndExit only shows a tip and neither saves nor leaves.
	 */
	private boolean isHeadImgUploading = false; // 头像是否正在上传（后台操作）
	//head
	private Bitmap headBitmap;
	/**
	 * Server URL returned by a successful avatar upload; it is passed to UpdateUserInfoTask and,
	 * together with headCacheFilePath, decides whether finish returns the cached file to the
	 * caller.
	 */
	private String headUrl;
	/**
	 * Last known non-empty avatar URL; it is reloaded into ivHead when an upload fails, so the
	 * preview reverts.
	 */
	private String userImageCacheUrl;
	/**
	 * Path of the locally written avatar PNG; it is cleared to "" on a failed upload, so finish
	 * then reports no new head.
	 */
	private String headCacheFilePath;
	private GetPicsHelper getPicsHelper;

	public static void enter(Activity activity) {
		activity.startActivity(new Intent(activity, MyInfoActivity.class));
	}

	/**
	 * The caller can receive RESULT_OK with a "headCacheFilePath" extra from finish, or 1003 after
	 * a successful logout.
	 */
	public static void enterWithRequestCode(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, MyInfoActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getResources().getString(R.string.activity_my_info);
		setSubActivityBeforeOnResume(this, title);
		setContentView(R.layout.activity_my_info);
		mContext = this;

		AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent),findViewById(R.id.my_info_title));
		((TextView) findViewById(R.id.tv_title)).setText(title);

		// Paired with the unregister call in onDestroy; while this page is registered,
		// eventReceived rebuilds the views from the stored user.
		EventUtil.registerEventManger(this);

		findView();
		setupView();
		new GetUserInfoTask().execute();
	}


	/**
	 * ASYNC delivery happens off the main thread, so the view rebuild is posted to the UI thread
	 * and skipped once the page is no longer running.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)//ThreadMode是执行的线程（默认主线程）
	public void eventReceived(final MyEvent message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isRunning){
					setupView();
				}
			}
		});
	}

	private void findView() {
		this.tvName = (TextView) this.findViewById(R.id.tv_name);
		this.tvPhone = (TextView) this.findViewById(R.id.tv_phone_info);
		this.tvSexValue = (TextView) this.findViewById(R.id.tv_sexValue);
		this.tvLocation = (TextView) this.findViewById(R.id.tv_location_name);
		this.ivHead = (ImageView) this.findViewById(R.id.head_Iv);
		this.tvPasswordTip = (TextView) this.findViewById(R.id.tv_modify_password_tip);

	}

	/**
	 * 获取页面数据
	 */
	private void setupView() {
		// setupView also resets oldUser and nickName, so each call moves the baseline that
		// isInfoChanged compares against.
		oldUser = UserManager.getUser();
		nickName = oldUser.getName();

		// 昵称
		if(!TextUtils.isEmpty(nickName)){
			tvName.setText(nickName);
		} else {
			tvName.setHint(getString(R.string.uninput_hint));
		}
		// 性别
		String sex = oldUser.getSex();
		if (!TextUtils.isEmpty(sex)) {
				tvSexValue.setText(sex);
		} else {
			tvSexValue.setHint(getString(R.string.my_info_unset));
		}

		// 电话
		tvPhone.setText(oldUser.getPhone());
		tvPhone.setEnabled(false);

		// 居住地
		if (!TextUtils.isEmpty(oldUser.getLocation())) {
			tvLocation.setText(oldUser.getLocation());
		} else {
			tvLocation.setHint(getString(R.string.my_info_unset));
		}


		// 密码
		if(!TextUtils.isEmpty(oldUser.getHasPassword())){
			if(oldUser.getHasPassword().equals("1")) {
				tvPasswordTip.setText("修改");
			} else {
				tvPasswordTip.setText("设置");
			}
		} else {
			tvPasswordTip.setText("设置");
		}

		// 头像
		ivHead.post(new Runnable() {
			@Override
			public void run() {
				if(!isRunning || isFinishing()){
					return;
				}
				if(!TextUtils.isEmpty(oldUser.getImage())) {
					userImageCacheUrl = oldUser.getImage();
				}
				Glide.with(MyInfoActivity.this)
						.load(oldUser.getImage())
						.placeholder(R.drawable.img_ib_common_head_default_logined)
						.thumbnail(0.1f)
						.bitmapTransform(new CropCircleTransformation(Glide.get(MyInfoActivity.this).getBitmapPool()))
						.into(ivHead);
			}
		});
	}

	public void onClick(View view) {
		// Taps that CommonUtils.isFastClick rejects are dropped before any branch runs.
		if (CommonUtils.isFastClick()){
			return ;
		}
		switch (view.getId()) {

		// 返回上一层
		case R.id.ll_toolbar_left:
			this.saveInfoAndExit();
			break;
		// 修改头像
		case R.id.my_info_head:
			onEvent(R.string.umeng_event_me_my_info_head);
			// The picker is limited to one image with cropping; its result comes back through
			// onActivityResult, which offers it to getPicsHelper first. Only the first path is
			// used.
			getPicsHelper = new GetPicsHelper(this, new GetPicsHelper.OnPicsGotCallback() {
				@SuppressLint("StaticFieldLeak")
                @Override
				public void onPicsGot(@NonNull List<Uri> photoUris, @NonNull final List<String> pathList) {
					headBitmap = null;
					// headBitmap is cleared before the decode starts, so a missing file, a path
					// that is not a file, or a decode exception leaves it null, and onPostExecute
					// then skips setHeadChanged.
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							String path = pathList.get(0);
							File imgFile = new  File(path);
							if (imgFile.exists() && imgFile.isFile()) {
								try {
									// get() blocks, which is why this runs in doInBackground.
									// Skipping both caches makes Glide read the freshly cropped
									// file rather than an older image at the same path.
									headBitmap = Glide.with(MyInfoActivity.this)
											.load(imgFile)
											.asBitmap()
											.skipMemoryCache(true)
											.diskCacheStrategy(DiskCacheStrategy.NONE)
											.into(Integer.MIN_VALUE, Integer.MIN_VALUE)
											.get();
								} catch (Exception e) {
									LogUtils.e(TAG, e);
								}
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if (headBitmap != null) {
								setHeadChanged();
							}
						}
					}.executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					ToastUtil.toastFree(errorMsg);
				}
			}).setMaxSelectable(1).setZoomConfig(400, 400, 150).setNeedCrop(true).request();
			break;
		// 修改姓名
		case R.id.my_info_name:
			onEvent(R.string.umeng_event_me_my_info_name);
			Intent realNameIntent = new Intent();
			realNameIntent.putExtra("title", getString(R.string.nick_name_page));
			realNameIntent.putExtra("text", nickName);
			realNameIntent.setClass(mContext, SimpleInputActivity.class);
			startActivityForResult(realNameIntent, 108);
			break;
			// 修改密码
		case R.id.my_info_modify_password:
			onEvent(R.string.umeng_event_me_my_info_modify_password);
			Intent modifyPasswordIntent = new Intent(this, ModifyPasswordActivity.class);
			startActivityForResult(modifyPasswordIntent, 115);
			break;
			// 切换性别
		case R.id.layout_sex:
			// The dialog only changes tvSexValue's text; the new sex is saved later, when
			// UpdateUserInfoTask reads that text view.
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			View view1 = LayoutInflater.from(MainApplication.getContext()).inflate(
					R.layout.view_activity_my_info_select_sex, null);
			final TextView tvMan = (TextView) view1.findViewById(R.id.tv_man);
			final TextView tvWoman = (TextView) view1.findViewById(R.id.tv_woman);

			tvMan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tvSexValue.setText(tvMan.getText());
					alertDialog.dismiss();
				}
			});
			tvWoman.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tvSexValue.setText(tvWoman.getText());
					alertDialog.dismiss();
				}
			});
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setCancelable(true);
			alertDialog.show();// 对AlertDialog设置才能生效

			alertDialog.setContentView(view1);

			Window dialogWindow = alertDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// Dialog width is the screen width minus the pixel value of 64 dp; for example, a 1080
			// px screen where dip2px returns 192 gives a width of 888 px.
			lp.width = DisplayUtils.getScreenWidth(mContext)
					- DisplayUtils.dip2px(MainApplication.getContext(), 64); // 宽度

			dialogWindow.setAttributes(lp);

			break;
		// 选择居住城市
		case R.id.my_info_location:
			onEvent(R.string.umeng_event_me_my_info_location);
			Intent locationIntent = new Intent();
			locationIntent.setClass(mContext, CityListActivity.class);
			startActivityForResult(locationIntent, 106);
			break;
		case R.id.btn_logout:
			onEvent(R.string.umeng_event_me_login_out);
			// 弹出对话框
			CXDialog.CXDialogBuilder dialog = new CXDialog.CXDialogBuilder(this)
					.setMsg(getString(R.string.logout_confirm))
					.setBtnConfirmText(R.string.logout)
					.setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
						@Override
						public void onClickConfirm(View v) {
							// Both logouts run in the background. The Youzan logout is always
							// called, but local user data is wiped only when UserNetManager.logout
							// returns true.
							new AsyncTask<Void, Void, Boolean>() {
								CxyProgressDialog pd;

								@Override
								protected void onPreExecute() {
									pd = ProgressDialogManager.show(MyInfoActivity.this, true);
									super.onPreExecute();
								}

								@Override
								protected Boolean doInBackground(Void... params) {

									YouzanNetManager.logout();
									boolean result = UserNetManager.logout();
									if (result){
										UserManager.wipeUserData(); // 清除数据
										UserManager.onLogout(); // 通知退出登录
									}
									return result;
								}

								@Override
								protected void onPostExecute(Boolean isSuccess) {
									super.onPostExecute(isSuccess);


									// The dialog is dismissed before the page may finish, and a
									// failing dismiss is ignored.
									if (pd != null && pd.isShowing()) {
										try {
											pd.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									// On success the page broadcasts, sets result 1003 and
									// finishes. finish() can still replace 1003 with RESULT_OK
									// when an avatar was uploaded in this session.
									if(isSuccess){
										sendBroadcast(new Intent("com.drarinor.action_login_fail"));
										LogUtils.i("--->","同步环境切换完成");
										setResult(1003);
										finish();
									}else{
										ToastUtil.toastFree(R.string.system_busy);
									}
								}

							}.execute();
						}

						@Override
						public void onClickCancel(View v) {
						}
					});

			dialog.build().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are handled by getPicsHelper and end here; every other result is
		// dispatched by request code.
		if (getPicsHelper != null && getPicsHelper.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		switch (requestCode) {
			case 106:// 选择居住城市
				if (data == null) {
					return;
				}

				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}

				String city = bundle.getString("city");

				// A null or empty city leaves the displayed location unchanged.
				if (!"".equals(city) && city != null) {
					tvLocation.setText(city);
				}
				break;
			case 108:// 修改昵称
				// An empty returned name clears nickName but puts the hint string into tvName as
				// real text; isInfoChanged compares nickName, not tvName.
				if (data != null && data.hasExtra("text")) {
					nickName = data.getStringExtra("text");
					tvName.setText(TextUtils.isEmpty(nickName) ? getString(R.string.uninput_hint) : nickName);
				}
				break;
			case 115:
				// A successful password page means a password now exists, so the tip switches to
				// the modify label.
				if (resultCode == RESULT_OK) {
					tvPasswordTip.setText("修改");
				}
				break;
			case 111:
				// Result 1002 during an upload reloads the bitmap from the cached file and reruns
				// setHeadChanged; any other result code closes the page.
				headBitmap = null;
				// 头像修改成功
				if (resultCode == 1002) {
					if(isHeadImgUploading){
						headBitmap = MyImageCatchUtil.getBitmapForPath(headCacheFilePath);
						setHeadChanged();
					}
				} else {
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The zoomed bitmap is always written to the same file name, headImg.png, so the preview skips
	 * Glide's caches to avoid showing an older image. If the file cannot be written, no preview
	 * and no upload happen.
	 */
	private void setHeadChanged() {
		isHeadInfoChanged = true;
		headBitmap = MyImageCatchUtil.zoomBitmap(headBitmap);
		File file = MyImageCatchUtil.savaBitmap(headBitmap,"headImg.png");
		if (file != null && file.exists()) {
			Glide.with(this)
					.load(file).placeholder(R.drawable.img_ib_common_head_default_logined)
					.thumbnail(0.1f)
					.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(ivHead);
			headCacheFilePath = file.getPath();

			// 上传文件到服务器
			new AsyncTask<File, Void, BaseResponse>() {
				@Override
				protected void onPreExecute() {
					// Set in onPreExecute on the UI thread, so a save attempted right after the
					// pick is already blocked.
					isHeadImgUploading = true;
				}

				@Override
				protected BaseResponse doInBackground(File... params) {
					String uploadRes = "";

					uploadRes = HttpClientManager.uploadFile(params[0].getPath(), HttpClientManager.PictureType.TOU_XIANG, "");
					return ProtocolUtil.parseBaseResponseJsonByGson(uploadRes);
				}

				@Override
				protected void onPostExecute(BaseResponse baseReasoen) {
					// When checkTokenTimeOut reports an expired token, the rest of the handling is
					// skipped.
					if (UserManager.checkTokenTimeOut(MyInfoActivity.this, baseReasoen)){
						return ;
					}
					if (ProtocolUtil.HTTP_OK.equals(baseReasoen.getCode())) {
						Map<String,Object> map = baseReasoen.getData();
						// headUrl changes only when the response carries "imageUrl"; a null value
						// becomes "".
						if(map.containsKey("imageUrl")){
							headUrl = StringUtil.nullToEmpty(map.get("imageUrl"));
						}
					} else {
						// 图片上传错误
						isHeadInfoChanged = false;
						String result = baseReasoen.getMsg();
						if (TextUtils.isEmpty(result)) {
							result = "头像上传失败，请稍后重试";
						}
						ToastUtil.toastFree(result);

						headCacheFilePath = "";
						Glide.with(MyInfoActivity.this)
								.load(userImageCacheUrl).placeholder(R.drawable.img_ib_common_head_default_logined)
								.thumbnail(0.1f)
								.bitmapTransform(new CropCircleTransformation(Glide.get(MyInfoActivity.this).getBitmapPool()))
								.into(ivHead);
					}

					isHeadImgUploading = false;
				}

			}.execute(file);
		}
	}

	/**
	 * 更新用户信息的网络请求
	 */
	private class UpdateUserInfoTask extends AsyncTask<String, Integer, BaseResponse> {
		/**
		 * Runs the profile save: onPreExecute reads the views on the UI thread, doInBackground
		 * sends the user, and onPostExecute either finishes or offers a retry.
		 */
		User user;
		private CxyProgressDialog addUserInfoPD = null;

		@Override
		protected void onPreExecute() {
			if (addUserInfoPD == null || !addUserInfoPD.isShowing()) {
				addUserInfoPD = ProgressDialogManager.show(mContext, false);
			}
			// The text views can only be read on the UI thread, so the user is filled here rather
			// than in doInBackground.
			user = UserManager.getUser();
			user.setName(nickName);
			user.setLocation(tvLocation.getText().toString().trim());
			user.setSex(tvSexValue.getText().toString().trim());
		}

		@Override
		protected BaseResponse doInBackground(String... params) {
			String url = params[0];
			// The image is replaced only for a new avatar; the url comes from headUrl and can be
			// null if the upload response had no "imageUrl".
			if (isHeadInfoChanged) {
				user.setImage(url);
			}
			return UserNetManager.updateUserInfo(user);
		}

		@Override
		protected void onPostExecute(BaseResponse reasoen) {
			if (addUserInfoPD != null && addUserInfoPD.isShowing()) {
				addUserInfoPD.dismiss();
			}
			// Nothing more happens once the page stops running or the token has expired. On
			// success the user is stored, ChangeIntegralRuleTask runs and the page closes; on
			// failure the dialog's confirm button retries through saveInfoAndExit and cancel
			// closes the page.
			if (isRunning && !UserManager.checkTokenTimeOut(MyInfoActivity.this, reasoen)) {
				if (reasoen.getCode().equals(ProtocolUtil.HTTP_OK)) {
					ToastUtil.toastShort(
							mContext,
							MainApplication
									.getStringById(R.string.save_user_info_success));
					UserManager.saveUser(user);
					new ChangeIntegralRuleTask(UserManager.getUserChangeIntegralCodes()).execute();
					finish();
				} else {
					String errorMsg = TextUtils.isEmpty(reasoen.getMsg())?
							getString(R.string.save_user_info_error) : reasoen.getMsg();

					CXDialog.CXDialogBuilder build = new CXDialog.CXDialogBuilder(MyInfoActivity.this)
							.setMsg(errorMsg)
							.setBtnCancelText(R.string.quit)
							.setBtnConfirmText(R.string.save_user_info_redo)
							.setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
								@Override
								public void onClickConfirm(View v) {
									saveInfoAndExit();
								}

								@Override
								public void onClickCancel(View v) {
									finish();
								}
							});
					build.build().show();
				}
			}

		}

	}

	/**
	 * Shared exit path for the back key and the toolbar button: it saves when something changed,
	 * waits while an avatar upload runs, and otherwise simply finishes.
	 */
	private void saveInfoAndExit() {
		if(isInfoChanged()) {
			if(!isHeadImgUploading){
				new UpdateUserInfoTask().execute(headUrl);
			}else{
				ToastUtil.toastShort(this,R.string.head_uploading_tip);
			}
		} else {
			finish();
		}
	}

	/**
	 * 检查是否有未保存的数据
	 */
	private boolean isInfoChanged() {
		if (oldUser == null) {
			return true;
		}

		String location = tvLocation.getText().toString().trim();
		String sex = tvSexValue.getText().toString().trim();
		String phone = tvPhone.getText().toString().trim();

		// Location is compared only when its text is not the unset string, and headUrl only after
		// an upload has set it. For example, a null nickName becomes "" and matches a stored empty
		// name.
		if(!StringUtil.nullToEmpty(nickName).equals(oldUser.getName())
				|| (!getString(R.string.my_info_unset).equals(location) && !location.equals(oldUser.getLocation()))
				|| !sex.equals(oldUser.getSex())
				|| (headUrl != null && !headUrl.equals(oldUser.getImage()))
				|| !phone.equals(oldUser.getPhone())){
			return true;
		}

		return false;
	}

	@Override
	public void finish() {
		// The cached file path is returned only when both the local file path and the uploaded URL
		// are non-empty, which means the upload succeeded.
		if (!TextUtils.isEmpty(headCacheFilePath) && !TextUtils.isEmpty(headUrl)) {
			Intent result = new Intent();
			result.putExtra("headCacheFilePath", headCacheFilePath);
			setResult(RESULT_OK, result);
		}
		super.finish();
	}

	@Override
	public boolean keyBackEvent(KeyEvent event) {
		this.saveInfoAndExit();
		return true;
	}

	@Override
	public String setPageEventId() {
		return MainApplication.getStringById(R.string.event_cxyapp_p_global_myInfo);
	}

	@Override
	protected void onDestroy() {
		if (myAlertDialog != null) {
			myAlertDialog.dismiss();
		}
		// Releases the decoded avatar bitmap that this page still holds.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
			System.gc();
		}
		EventUtil.unRegisterEventManger(this);
		super.onDestroy();
	}
}
