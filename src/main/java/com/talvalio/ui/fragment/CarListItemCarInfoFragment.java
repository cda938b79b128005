/*
 * Shows one car's card in the main tab's car list. newInstance packs a Car and an optional
 * Tab1AppBaseSettingHolder into the arguments, and onCreate reads them back. onActivityCreated
 * binds the views and shows the car logo and number. While Tab1Fragment.isLoadingViolation is true
 * it shows only a loading state; otherwise it starts a background task that reads the car's stored
 * violation outline and attaches the card's click listeners. When the task finishes,
 * onPostExecuteTask hands the result to setViolationOutline. That method fills the count and text
 * and sets up the two action buttons, storing each target URL in the button's view tag. onClick
 * later reads those tags to open web pages.
 */
package com.talvalio.ui.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentAsync;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.CarModel;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;

/**
 * 主页面Tab1汽车列表的每项汽车记录
 * <p>
 * 有汽车则展示汽车信息
 */
public class CarListItemCarInfoFragment extends BaseFragmentAsync implements View.OnClickListener {
    /**
     * Task id passed to executeAsyncTask and matched in both doInBackgroundTask and
     * onPostExecuteTask.
     */
    private static final int TASK_GET_CAR_VIOLATION_OUTLINE_LOCAL = 21;
    /**
     * Title shown whenever the card is loading, has no outline, or the car's information is
     * incomplete.
     */
    private static final String DEF_OUTLINE_TITLE = "未处理违章";
    private MainActivity mActivity;
    private Car mCar;
    /**
     * Optional holder that supplies editCarUrl and carModelSelectUrl; it stays null when
     * newInstance received null.
     */
    private Tab1Fragment.Tab1AppBaseSettingHolder settingHolder;

    /**
     * The "car" key is always written, but the holder key only when a holder is given, so
     * onCreate's containsKey check decides whether settingHolder is set.
     */
    public static CarListItemCarInfoFragment newInstance(Car car, Tab1Fragment.Tab1AppBaseSettingHolder settingHolderTemp) {
        CarListItemCarInfoFragment f = new CarListItemCarInfoFragment();
        Bundle b = new Bundle(2);
        b.putSerializable("car", car);
        if (null != settingHolderTemp) {
            b.putSerializable("tab1SettingHolder", settingHolderTemp);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            if (args.containsKey("car")) {
                mCar = (Car) args.getSerializable("car");
            }
            if (args.containsKey("tab1SettingHolder")) {
                settingHolder = (Tab1Fragment.Tab1AppBaseSettingHolder) args.getSerializable("tab1SettingHolder");
            }
        }

        // The cast requires a MainActivity host; the web-page and edit-car jumps pass it along.
        mActivity = (MainActivity) getActivity();
        isProgressBarShowable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_tab1_fragment_car_list_adapter_car,
                container, false);
        return v;
    }


    /**
     * Created in onActivityCreated; setViolationOutline, initBlankOutline and onClick all reach
     * views through it, so they depend on that call having run first.
     */
    private ViewHolder viewHolder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        viewHolder = new ViewHolder(view);

        viewHolder.ivCarLogo = (ImageView) view.findViewById(R.id.iv_carLogo);
        viewHolder.tvCarNumber = (TextView) view.findViewById(R.id.tv_carNumber);
        viewHolder.tvOutlineTitle = (TextView) view.findViewById(R.id.tv_outline_title);
        viewHolder.tvOutlineCount = (TextView) view.findViewById(R.id.tv_outline_count);
        viewHolder.tvOutlineInfo = (TextView) view.findViewById(R.id.tv_outline_info);
        viewHolder.tvError = (TextView) view.findViewById(R.id.tv_error);
        viewHolder.ivEdit = (ImageView) view.findViewById(R.id.iv_edit_car);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        viewHolder.vBtnL = (LinearLayout) view.findViewById(R.id.ll_car_btn_l);
        viewHolder.vBtnLIcon = (ImageView) view.findViewById(R.id.iv_car_btn_l_icon);
        viewHolder.vBtnLText = (TextView) view.findViewById(R.id.tv_car_btn_l_text);
        viewHolder.vBtnR = (LinearLayout) view.findViewById(R.id.ll_car_btn_r);
        viewHolder.vBtnRIcon = (ImageView) view.findViewById(R.id.iv_car_btn_r_icon);
        viewHolder.vBtnRText = (TextView) view.findViewById(R.id.tv_car_btn_r_text);

        viewHolder.llWholeItem = (LinearLayout) view.findViewById(R.id.ll_wholeItem);

        // If the custom count font cannot be read, the default face is kept and the count is sized
        // to 26sp instead.
        Typeface carCountTypeface = FileUtil.readAssetsFont("fonts/carCount.ttf");
        if (null != carCountTypeface) {
            viewHolder.tvOutlineCount.setTypeface(carCountTypeface);
        } else {
            viewHolder.tvOutlineCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }

        setCarLogo(mCar);
        // Requires mCar to be non-null, meaning the "car" argument was supplied.
        viewHolder.tvCarNumber.setText(Car.getCarNumberForDisp(mCar.getCarnumber()));


        // During the list-wide violation load, the card stays in its loading state, and only the
        // logo gets a click listener, which setCarLogo attaches. Otherwise the stored outline is
        // fetched and the card, edit icon and both buttons become clickable.
        if (Tab1Fragment.isLoadingViolation) {
            initBlankOutline(true);
        } else {
            initBlankOutline(false);
            executeAsyncTask(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR, true, TASK_GET_CAR_VIOLATION_OUTLINE_LOCAL);

            viewHolder.llWholeItem.setOnClickListener(this);
            viewHolder.ivEdit.setOnClickListener(this);
            viewHolder.vBtnL.setOnClickListener(this);
            viewHolder.vBtnR.setOnClickListener(this);
        }
    }

    /**
     * With showing true, it shows the spinner and "加载中" texts, and hides the right button, the
     * error label and the edit icon (INVISIBLE keeps the icon's space). With showing false, it
     * only swaps the spinner for the count and clears the info line, leaving the rest to
     * setViolationOutline.
     */
    private void initBlankOutline(boolean showing) {
        if (showing) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.tvOutlineCount.setVisibility(View.GONE);

            viewHolder.tvOutlineTitle.setText(DEF_OUTLINE_TITLE);
            viewHolder.tvOutlineInfo.setText("加载中");
            viewHolder.vBtnLText.setText("加载中");
            viewHolder.vBtnL.setBackgroundResource(R.color.transparent);
            viewHolder.vBtnR.setVisibility(View.GONE);
            viewHolder.tvError.setVisibility(View.GONE);
            viewHolder.ivEdit.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.tvOutlineCount.setVisibility(View.VISIBLE);
            viewHolder.tvOutlineInfo.setText("");//清除扣分描述
        }
    }


    /**
     * 设置违章概要
     *
     * @param violationOutline 违章概要，可为null
     */
    private void setViolationOutline(ViolationOutline violationOutline) {
        // A complete car shows the outline, or dash placeholders when there is none. An incomplete
        // car shows the error label and "?" placeholders even when an outline exists.
        if (mCar.isCarCorrect()) {//信息完全
            viewHolder.tvError.setVisibility(View.GONE);
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
            if (null != violationOutline) {
                viewHolder.tvOutlineTitle.setText(violationOutline.getOutlineTitle());
                String outlineCount = violationOutline.getOutlineCount();
                // The count is measured in characters: "12" is kept, "1000" becomes "...", and an
                // empty count is set as is.
                if (TextUtils.isEmpty(outlineCount) || outlineCount.length() <= 3) {
                } else {
                    outlineCount = "...";//大于999条记录，显示省略号
                }
                viewHolder.tvOutlineCount.setText(outlineCount);
                // The outline info is rendered as HTML, so coloured markup from the stored outline
                // shows as styled text.
                viewHolder.tvOutlineInfo.setText(Html.fromHtml(violationOutline.getOutlineInfo()));
            } else {
                viewHolder.tvOutlineTitle.setText(DEF_OUTLINE_TITLE);
                viewHolder.tvOutlineCount.setText("--");
                viewHolder.tvOutlineInfo.setText(Html.fromHtml("扣<font color=#ff8707>-</font>分  罚款<font color=#ff8707>-" +
                        "</font>元"));
            }
        } else {//信息不完全
            viewHolder.tvError.setVisibility(View.VISIBLE);
            viewHolder.ivEdit.setVisibility(View.GONE);

            viewHolder.tvOutlineTitle.setText(DEF_OUTLINE_TITLE);
            viewHolder.tvOutlineCount.setText("?");
            viewHolder.tvOutlineInfo.setText(Html.fromHtml("扣<font color=#ff8707>?" +
                    "</font>分  罚款<font color=#ff8707>?" +
                    "</font>元"));
        }

        // 设置操作按钮
        if (null == violationOutline) {
            // With no outline, the buttons keep the state left by the layout or by
            // initBlankOutline.
            return;
        }
        // No text hides the left button. Text without an action URL makes it a small plain label
        // with no icon, no tag and no clickable background, aligned to the end. Text with a URL
        // makes it a centred tappable button.
        if (TextUtils.isEmpty(violationOutline.getBtnLText())) {
            viewHolder.vBtnL.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(violationOutline.getBtnLActionUrl())) {
                viewHolder.vBtnLIcon.setVisibility(View.GONE);
                viewHolder.vBtnL.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                viewHolder.vBtnL.setBackgroundResource(R.color.transparent);
                viewHolder.vBtnLText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // From API 24 the two-argument fromHtml with legacy mode is used, because the
                // one-argument form is deprecated there; both parse the text the same way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.vBtnLText.setText(Html.fromHtml(violationOutline.getBtnLText(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    viewHolder.vBtnLText.setText(Html.fromHtml(violationOutline.getBtnLText()));
                }
                viewHolder.vBtnL.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vBtnL.setGravity(Gravity.CENTER);
                viewHolder.vBtnL.setBackgroundResource(R.drawable.btn_selector_common_tran);
                // The URL is kept in the view tag so onClick can open it without holding the
                // outline.
                viewHolder.vBtnL.setTag(violationOutline.getBtnLActionUrl());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.vBtnLText.setText(Html.fromHtml(violationOutline.getBtnLText(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    viewHolder.vBtnLText.setText(Html.fromHtml(violationOutline.getBtnLText()));
                }
                viewHolder.vBtnLText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                if (TextUtils.isEmpty(violationOutline.getBtnLIcon())) {
                    viewHolder.vBtnLIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.vBtnLIcon.setVisibility(View.VISIBLE);
                    // Glide shows the loading placeholder until the icon URL resolves.
                    Glide.with(this).load(violationOutline.getBtnLIcon()).placeholder(R.drawable.img_common_loading).into(viewHolder.vBtnLIcon);
                }
                viewHolder.vBtnL.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(violationOutline.getBtnRText())) {
            viewHolder.vBtnR.setVisibility(View.GONE);
        } else {
            // The right button's tag is also read by the whole-card click and by the left button
            // when its own tag is empty.
            viewHolder.vBtnR.setTag(violationOutline.getBtnRActionUrl());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.vBtnRText.setText(Html.fromHtml(violationOutline.getBtnRText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.vBtnRText.setText(Html.fromHtml(violationOutline.getBtnRText()));
            }
            if (TextUtils.isEmpty(violationOutline.getBtnRIcon())) {
                viewHolder.vBtnRIcon.setVisibility(View.GONE);
            } else {
                viewHolder.vBtnRIcon.setVisibility(View.VISIBLE);
                Glide.with(this).load(violationOutline.getBtnRIcon()).placeholder(R.drawable.img_common_loading).into(viewHolder.vBtnRIcon);
            }
            viewHolder.vBtnR.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置车型Logo
     *
     * @param car 汽车
     */
    private void setCarLogo(Car car) {
        // A missing model or model id "-1" shows the unknown-model image; otherwise Glide loads
        // the logo URL, drawing a 10%-size thumbnail first and the "other model" placeholder until
        // then.
        CarModel carModel = car.getCarModel();
        if (carModel == null || "-1".equals(carModel.getModelId())) {
            viewHolder.ivCarLogo.setImageResource(R.drawable.img_common_carmodel_unknown);//未知车型
        } else {
            Glide.with(this)
                    .load(carModel.getLogoUrl())
                    .placeholder(R.drawable.img_common_carmodel_other)
                    .thumbnail(0.1f)
                    .into(viewHolder.ivCarLogo);
        }
        // The logo listener is set here, so the logo is clickable even while the card is loading.
        viewHolder.ivCarLogo.setOnClickListener(this);
    }


    /**
     * 处理有车时卡片item的点击
     */
    private void handleHasCarItemClick() {
        if (mCar == null) {
            return;
        }
        // For a complete car, a card tap opens the right button's URL, or an empty string if no
        // outline ever set it. An incomplete car goes to the edit page instead.
        if (mCar.isCarCorrect()) {//信息完全
            onEvent(R.string.event_cxyapp_e_sy_carInfo_btnRight);
            String url = StringUtil.nullToEmpty(viewHolder.vBtnR.getTag());
            BaseWebViewManager.enter(mActivity, url);
        } else {//信息不完全
            gotoEditCar();
        }
    }

    /**
     * The edit URL comes from settingHolder.editCarUrl when that is non-empty, and from the
     * default otherwise, covering both a null holder and an empty value.
     */
    private void gotoEditCar() {
        onEvent(R.string.event_cxyapp_e_sy_carInfo_editCar);
        String editCarUrl;
        if (settingHolder == null) {
            editCarUrl = Constants.DefH5Index.getEditCar();
        } else {
            editCarUrl = settingHolder.editCarUrl;
        }
        if (TextUtils.isEmpty(editCarUrl)) {
            editCarUrl = Constants.DefH5Index.getEditCar();
        }
        if (mCar != null) {
            JumpManager.toEditCar(mActivity, editCarUrl, mCar.getCarId());
        }
    }


    /**
     * Runs off the UI thread and reads the stored outline for this car. Other task ids are passed
     * to the base class.
     */
    @Override
    protected Object doInBackgroundTask(int taskName, Object[] param) throws NormalException {
        switch (taskName) {
            case TASK_GET_CAR_VIOLATION_OUTLINE_LOCAL:
                return ViolationOutlineManager.getByCarId(mCar.getCarId());
            default:
                return super.doInBackgroundTask(taskName, param);

        }
    }

    @Override
    protected void onPostExecuteTask(int taskName, Object[] param, Object result) throws NormalException {
        switch (taskName) {
            case TASK_GET_CAR_VIOLATION_OUTLINE_LOCAL:
                // The result may be null when nothing is stored for the car; setViolationOutline
                // handles that case.
                ViolationOutline violationOutline = (ViolationOutline) result;
                setViolationOutline(violationOutline);
                break;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_carLogo:
                // Only active when the holder has a model-select URL. "{carId}" and "{carNumber}"
                // are replaced, e.g. "…?id={carId}" with car id 42 becomes "…?id=42".
                if (settingHolder != null && !TextUtils.isEmpty(settingHolder.carModelSelectUrl)) {
                    onEvent(R.string.event_cxyapp_e_sy_carInfo_carModel);
                    String url = settingHolder.carModelSelectUrl.replace("{carId}", mCar.getCarId())
                            .replace("{carNumber}", mCar.getCarnumber());
                    BaseWebViewManager.enter(getActivity(), url);
                }
                break;

            case R.id.iv_edit_car:
                gotoEditCar();
                break;

            case R.id.ll_car_btn_l:
                onEvent(R.string.event_cxyapp_e_sy_carInfo_btnLeft);
                // An empty left tag, as in the plain-label case, falls back to the right button's
                // URL.
                String tagLUrl = StringUtil.nullToEmpty(v.getTag());
                if (TextUtils.isEmpty(tagLUrl)) {
                    tagLUrl = StringUtil.nullToEmpty(viewHolder.vBtnR.getTag());
                }
                BaseWebViewManager.enter(mActivity, tagLUrl);
                break;

            case R.id.ll_car_btn_r:
                onEvent(R.string.event_cxyapp_e_sy_carInfo_btnRight);
                // A right button that was never set up has no tag, and an empty URL is passed on.
                String tagRUrl = StringUtil.nullToEmpty(v.getTag());
                BaseWebViewManager.enter(mActivity, tagRUrl);
                break;

            case R.id.ll_wholeItem:
                handleHasCarItemClick();
                break;
        }
    }


    /**
     * Groups the card's view lookups so the update methods and onClick share them.
     */
    private class ViewHolder {
        View holderView;//存储当前holder View自身

        ImageView ivCarLogo;
        TextView tvCarNumber;
        TextView tvOutlineTitle;
        TextView tvOutlineCount;
        TextView tvOutlineInfo;
        TextView tvError;
        ImageView ivEdit;
        ProgressBar progressBar;
        LinearLayout vBtnL;
        ImageView vBtnLIcon;
        TextView vBtnLText;
        LinearLayout vBtnR;
        ImageView vBtnRIcon;
        TextView vBtnRText;

        LinearLayout llWholeItem;

        public ViewHolder(View holderView) {
            this.holderView = holderView;
        }
    }
}
