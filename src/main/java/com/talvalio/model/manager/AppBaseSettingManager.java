package com.talvalio.model.manager;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.common.Constants;
import com.talvalio.database.dao.AppBaseSettingDao;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.User;
import com.talvalio.util.MyAppUtils;

import java.util.List;
import java.util.Locale;

public class AppBaseSettingManager {
	public static final String TAG = "AppBaseSettingManager";

	/**
	 * Setting names used as lookup keys for stored settings. Changing a string stops the code from
	 * finding values already stored under the old name.
	 */
	public static final String KEFU_ENTRY_URL = "KeFuEntryUrl";
	public static final String H5_INDEX_ADD_CAR = "h5IndexAddCar";
	public static final String H5_INDEX_ANNUAL_VERIFICATION = "h5IndexAnnualVerification";
	public static final String H5_INDEX_COUPON_LIST = "h5IndexCouponList";
	public static final String H5_INDEX_COUPON_DTL = "h5IndexCouponDtl";
	public static final String H5_INDEX_VIOLATION_LIST = "h5IndexViolationList";
	public static final String H5_INDEX_VIOLATION_ORDER_DTL = "h5IndexViolationOrderDtl";
	public static final String H5_INDEX_ORDER_LIST = "h5IndexOrderList";


	public static final String USER_AGREEMENT = "userAgreement"; // Texto do título do acordo de usuário
	public static final String ADD_CAR_TITLE = "addCarTitle"; // Título nas configurações-adicionar carro, entrada H5-ações 1, 2
	public static final String ADD_CAR_SUMMARY = "addCarSummary"; // O resumo nas configurações-adicione as ações do carro H5 1, 2
	public static final String H5_INDEX_VIOLATIONS_HANDLE = "h5IndexViolationsHandle"; // Endereço da entrada Página tratada com status de violação
	public static final String H5_INDEX_EDIT_CAR = "h5IndexEditCar";
	public static final String H5_INDEX_CAR_DTL = "h5IndexCarDtl";
	public static final String H5_INDEX_DRIVING_LICENCE = "h5IndexDrivingLicence";
	public static final String UPLOAD_APP_INFO_CYCLE_TIME = "uploadAppInfoCycleTime";
	public static final String TAB3_URL = "tab3Url";
	public static final String TAB2_URL = "tab2Url";
	public static final String TAB4_URL = "tab4Url";
	public static final String CUSTOMER_SERVICE_PHONE_NUMBER = "customerServicePhoneNumber"; // O Telefone número do serviço de atendimento ao cliente
	public static final String CUSTOMER_SERVICE_PHONE_NUMBER_2 = "customerServicePhoneNumber_2"; // O segundo número de telefone do serviço de atendimento ao cliente
	public static final String PICTURE_USER_NAME = "picUserName"; // O nome de usuário do servidor de imagens
	public static final String PICTURE_PWD = "picPwd"; // Servidor de imagem senha
	public static final String IMG_UPLOAD_URL = "uploadPic"; // image_upload_url Página da carga da imagem
	public static final String UPLOAD_PICTURE_SERVICE = "uploadPicService"; // Carregando o endereço do servidor de imagens
	public final static String UNINSTALL_FEEDBACK = "uninstallFeedback"; // Desinstalar feedback de endereço (HTML)

	public static final String SY_EXPRESS_ENTRANCE_SWITCH = "syExpressEntranceSwitch"; // Interruptor da entrada expressa (0=>off/1=>on)
	public static final String SP_AD_ENABLE = "spAdEnable"; // Home page: barra de propaganda (0=>off/1=>on), Opcional
	public static final String SY_INMOBI_AD_ENABLE = "syInmobiAdEnable"; // Inmobi propaganda (0=>off/1=>on), Opcional
	public static final String SY_INNER_WEB_URL = "syInnerWebUrl"; // O endereço interno de website da aplicação,
	public static final String BCM_SIGN_AGREEMNET_URL = "bocomSignAgreementUrl"; // Endereço do acordo de assinatura do Bocom

	public static final String POINTS_SHOP_URL = "pointsShopUrl"; // Sistema de pontos loja de endereço, opcional
	public final static String IM_VIOLATION_SHARE_MSG_ACTION_URL = "imViolationShareMsgActionUrl";


	public final static String SY_CHEZHUTEHUIIMG = "syChezhutehuiImg"; // Imagem do título da seção de ofertas
	public final static String SY_CHEZHUTEHUIBTN = "syChezhutehuiMoreBtn"; // Texto do botão "mais"
	public final static String H5_CAR_MODEL_SELECT_URL = "syCarLogoSelectionUrl"; // Endereço H5 da seleção da marca do carro
	public final static String SY_CAR_CARD_SWITCH = "syCarCardSwitch"; 	// Interruptor do cartão do carro
	public final static String ALI_BC_SWITCH = "syChezhutehuiSwitch";
	public final static String ALI_BC_GROUP_TITLE = "syChezhutehuiName";
	public final static String ALI_BC_MORE_URL = "syChezhutehuiUrl";
	public final static String ENHANCE_JS = "enhanceJs"; 	// Enhance js switch



	/**
	 * Delivered from onPostExecute, so it runs on the main thread. The setting is null when no row
	 * exists and no default applies.
	 */
	public interface AppBaseSettingGotCallback {
		void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting);
	}

	public interface AppBaseSettingsGotCallback {
		void onAppBaseSettingsGot(@NonNull List<AppBaseSetting> appBaseSettings);
	}

	/**
	 * Atualização em lote configuração
	 */
	public static boolean resetAppBaseSetting(List<AppBaseSetting> newSettings) {
		return AppBaseSettingDao.resetTable(newSettings);
	}
	/**
	 * Passes an empty default, which never applies, so this returns null when no row exists.
	 */
	public static AppBaseSetting getAppBaseSettingByName(String settingName){
		return getAppBaseSettingByName(settingName, "");
	}

	/**
	 * De acordo com o nome para obter o valor das configurações
	 */
	public static AppBaseSetting getAppBaseSettingByName(String settingName, String defaultValue) {
		// The default is used only when it is non-empty and the stored row is missing or has an
		// empty value. The default is set on the returned object only; nothing here writes it back
		// to the database. When no row exists and there is no default, the result is null.
		AppBaseSetting appBaseSetting = AppBaseSettingDao.getAppBaseSettingByName(settingName); // 尝试从数据库中获取设置项
		if ((appBaseSetting == null || TextUtils.isEmpty(appBaseSetting.getModelValue()))
				&& !TextUtils.isEmpty(defaultValue)) {
			if (appBaseSetting == null) {
				appBaseSetting = new AppBaseSetting();
				appBaseSetting.setModelName(settingName);
			}
			appBaseSetting.setModelValue(defaultValue); // 如果数据库中的设置项无值，使用默认值
		}
		return appBaseSetting ;
	}

	/**
	 * 在AsyncTask中获取AppBaseSetting
	 */
	public static void getAppBaseSettingByNameInAsyncTask(final String settingName, final AppBaseSettingGotCallback callback) {
		// A null default counts as empty for TextUtils.isEmpty, so no fallback is applied.
		getAppBaseSettingByNameInAsyncTask(settingName, null, callback);
	}

	public static void getAppBaseSettingByNameInAsyncTask(final String settingName, final String defaultValue, final AppBaseSettingGotCallback callback) {
		// The database read runs in doInBackground, off the main thread. The callback runs in
		// onPostExecute on the main thread.
		new AsyncTask<Void, Void, AppBaseSetting>() {

			@Override
			protected AppBaseSetting doInBackground(Void... params) {
				AppBaseSetting appBaseSetting = getAppBaseSettingByName(settingName, defaultValue);
				return appBaseSetting;
			}

			@Override
			protected void onPostExecute(AppBaseSetting appBaseSetting) {
				super.onPostExecute(appBaseSetting);
				if (callback != null) {
					callback.onAppBaseSettingGot(appBaseSetting);
				}
			}
		}.execute();
	}

	public static void getAppBaseSettingsInAsyncTask(final AppBaseSettingsGotCallback callback) {
		// Taken before the task is queued, so the gap to the end includes time spent waiting for
		// the executor.
		final long outOfAsyncTaskTime = System.currentTimeMillis();  // 异步任务开启前时间
		new AsyncTask<Void, Void, List<AppBaseSetting>>() {
			long inAsyncTaskTime = -1L;  // 异步操作开始时间

			@Override
			protected List<AppBaseSetting> doInBackground(Void... params) {
				inAsyncTaskTime = System.currentTimeMillis(); // 异步操作开始
				List<AppBaseSetting> appBaseSettings = AppBaseSettingDao.getAllRecords();
				return appBaseSettings;
			}

			@Override
			protected void onPostExecute(List<AppBaseSetting> appBaseSettings) {
				super.onPostExecute(appBaseSettings);
				long inAsyncTaskEndTime = System.currentTimeMillis(); // 异步操作结束时间
				// Example: queued at 0 ms, started at 300 ms, finished at 500 ms gives
				// pre-end=0.5000 s and s-end=0.2000 s.
				LogUtils.d("--->", String.format(Locale.getDefault(), "time cost of getAppBaseSettingsInAsyncTask: pre-end=%1$.4f s, s-end=%2$.4f s",
						(inAsyncTaskEndTime - outOfAsyncTaskTime) / 1000f,
						(inAsyncTaskEndTime - inAsyncTaskTime) / 1000f));
				if (callback != null) {
					// The list comes straight from getAllRecords, as the DAO returns it.
					callback.onAppBaseSettingsGot(appBaseSettings);
				}
			}
		}.executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
	}

	/**
	 * Desinstalar a carga útil JSON (feedback)
	 */
	public static String getAppUninstallRspHttpData(){
		// Dereferences the user without a check, so a user must be present. Missing userId and
		// phone are sent as empty strings, while deviceId and channelId are passed as they are.
		User user = UserManager.getUser();
		String userId = user.getAccountId();
		String deviceId = UserManager.getUser().getDeviceId();
		String phone = user.getPhone();
		String channelId = MyAppUtils.getChannel();
		return AppNetManager.getAppUninstallRspData(
				TextUtils.isEmpty(userId) ? "" : userId,
				deviceId,
				TextUtils.isEmpty(phone) ? "" : phone,
				channelId);
	}

	/**
	 * Desinstalar o pedido (feedback) para página web URL
	 */
	public static String getAppUninstallWebUrl(){
		// Empty string when no row exists; otherwise the stored value is returned unchanged.
		String appUninstallWebUrl = "";
		AppBaseSetting appBaseSetting = AppBaseSettingManager.getAppBaseSettingByName(UNINSTALL_FEEDBACK);
		if (appBaseSetting != null){
			appUninstallWebUrl = appBaseSetting.getModelValue();
		}
		return appUninstallWebUrl;
	}

	/**
	 * 	获取客服电话 (2)
	 */
	public static String getCustomerServicePhoneNumber2(){
		String res = "";
		AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName(AppBaseSettingManager.CUSTOMER_SERVICE_PHONE_NUMBER_2);
		if (setting != null){
			res = setting.getModelValue();
		}
		// Never returns null: a missing row or an empty value both give an empty string.
		return StringUtil.nullToEmpty(res);
	}

	/**
	 * 获取客服电话（1）
	 */
	public static String getCustomerServicePhoneNumber(){
		String res = "";
		AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName(AppBaseSettingManager.CUSTOMER_SERVICE_PHONE_NUMBER);
		if (setting != null){
			res = setting.getModelValue();
		}
		return StringUtil.nullToEmpty(res);
	}

	/**
	 * Reads only the update time of the first row, in DAO order. An empty table gives an empty
	 * string.
	 */
	public static String getLatestUpdateTime(){
		List<AppBaseSetting> appBaseSettings = AppBaseSettingDao.getAllRecords();
		return appBaseSettings.size() > 0 ? StringUtil.nullToEmpty(appBaseSettings.get(0).getUpdateTime()) : "";
	}
}
