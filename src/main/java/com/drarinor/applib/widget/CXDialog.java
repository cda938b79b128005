/*
 * Shows a bottom-anchored dialog whose content and texts come from a CXDialogBuilder, read once
 * when the dialog is created. onCreate takes either the builder's custom view or the default
 * layout. It then sets the window to screen width with a transparent background and an enter/exit
 * animation. Only for the default layout are the title, message and two buttons looked up and
 * filled, hiding any with empty text. Both buttons dismiss the dialog before calling the builder's
 * listener, and a positive max height clamps the content after its first layout.
 */
package com.drarinor.applib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DisplayUtils;

/**
 * 通用软件UI对话框
 */
public class CXDialog extends Dialog {
    private TextView tvTitle, tvMsg;
    private Button btnConfirm, btnCancel;
    private Window mWindow;
    private Context mContext;
    private CXDialogBuilder builder;
    private View contentView;

    /**
     * This leaves builder null. onCreate reads it unconditionally, so setBuilder must be called
     * before the dialog is first shown.
     */
    public CXDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CXDialog(Context context, CXDialogBuilder builder) {
        super(context);
        this.builder = builder;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (builder.getCustomContentView() != null) {
            contentView = builder.getCustomContentView();
        } else {
            contentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_common_base, null);
        }
        setContentView(contentView);

        mWindow = getWindow();
        initWindow();

        // A custom view skips the lookup, so the TextView and Button getters return null in that
        // case.
        if (builder.getCustomContentView() == null) {
            findViews();
            setupViews();
        }


        // The height is known only after layout, so the check is posted to the view to run later.
        // With a max of 600 px and content 900 px tall, the layout height becomes 600 and layout
        // is requested again. Content 400 px tall is left alone.
        final int maxHeight = builder.getMaxHeight();
        if (maxHeight > 0) {
            contentView.post(new Runnable() {

                @Override
                public void run() {
                    if (contentView.getHeight() > maxHeight) {
                        contentView.getLayoutParams().height = maxHeight;
                        contentView.requestLayout();
                    }
                }
            });
        }
    }

    private void initWindow() {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // 设置对话框填充宽度为屏幕宽度
        lp.width = DisplayUtils.getScreenWidth(mContext);
        // Anchors the window to the bottom edge, centred horizontally.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mWindow.setAttributes(lp);

        // A transparent window background leaves only the content view's own drawing visible.
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // 指定进入和退出的动画
        mWindow.setWindowAnimations(R.style.DialogAnimBottom);
    }

    private void findViews() {
        // These ids belong to the default layout. A custom content view never reaches this method.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    private void setupViews() {
        // 设置标题，标题为空就不显示
        if (TextUtils.isEmpty(builder.getTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(builder.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        }
        /** 设置提示内容，没有就不显示 */
        tvMsg.setMovementMethod(new ScrollingMovementMethod());
        // The scrolling movement method set just above lets the message text be scrolled by touch.
        if (TextUtils.isEmpty(builder.getMsg())) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(builder.getMsg());
            tvMsg.setVisibility(View.VISIBLE);
        }

        // 取消按钮，没有就不显示
        if (TextUtils.isEmpty(builder.getBtnCancelText())) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setText(builder.getBtnCancelText());
            btnCancel.setVisibility(View.VISIBLE);
        }
        // -2 is the TextStyle marker for "no colour given", which keeps the layout's colour. Any
        // other int is applied, including -1 (opaque white). A sizeSp of 0 or below keeps the
        // layout size, while 16f is applied as 16 sp.
        if (builder.getBtnCancelTextStyle().color != -2)
            btnCancel.setTextColor(builder.getBtnCancelTextStyle().color);
        if (builder.getBtnCancelTextStyle().sizeSp > 0)
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder
                    .getBtnCancelTextStyle().sizeSp);

        // 确认按钮，没有就不显示
        if (TextUtils.isEmpty(builder.getBtnConfirmText())) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            btnConfirm.setText(builder.getBtnConfirmText());
            btnConfirm.setVisibility(View.VISIBLE);
        }

        // The confirm button follows the same colour and size rules as the cancel button.
        if (builder.getBtnConfirmTextStyle().color != -2)
            btnConfirm.setTextColor(builder.getBtnConfirmTextStyle().color);
        if (builder.getBtnConfirmTextStyle().sizeSp > 0)
            btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder
                    .getBtnConfirmTextStyle().sizeSp);

        // 设置确认按钮的事件，有回调监听，不管是否有效
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog自动消失
                dismiss();
                // The dialog is dismissed before the listener runs. With no listener, a click only
                // closes it.
                if (builder.getOnDialogClickListener() != null) {
                    builder.getOnDialogClickListener().onClickConfirm(v);
                }
            }
        });

        // 设置取消按钮的事件，有回调监听，不管是否有效
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog自动消失
                dismiss();
                if (builder.getOnDialogClickListener() != null) {
                    builder.getOnDialogClickListener().onClickCancel(v);
                }
            }
        });
    }

    public CXDialogBuilder getBuilder() {
        return builder;
    }

    /**
     * Takes effect only if called before onCreate, because the builder is read once at creation.
     */
    public void setBuilder(CXDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Null until onCreate has run, and stays null when a custom content view is used.
     */
    public TextView getTvMsg() {
        return tvMsg;
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    /**
     * Callbacks for the two default-layout buttons. Each is called after dismiss() on the dialog.
     */
    public static interface OnDialogClickListener {
        void onClickConfirm(View v);

        void onClickCancel(View v);
    }

    /**
     * 主要设置字体样式的类
     */
    public static class TextStyle {
        /**
         * These defaults mean "not set", so a no-argument TextStyle changes nothing on a button.
         */
        int color = -2;
        float sizeSp = -1;

        public TextStyle() {
        }

        /**
         * @param color  传入-2表示不设置此属性
         * @param sizeSp 传入<=0表示不设置此属性
         */
        public TextStyle(int color, float sizeSp) {
            this.color = color;
            this.sizeSp = sizeSp;
        }
    }

    /**
     * @类描述 使用建造者模式生成Dialog
     */
    public static class CXDialogBuilder {
        private OnDialogClickListener clickListener;

        private Context mContext;
        private View customContentView;
        private String title, msg, btnConfirmText, btnCancelText;
        /**
         * Both start as unset styles, so the buttons keep the layout's colour and size until a
         * style is given.
         */
        private TextStyle btnConfirmTextStyle = new TextStyle(), btnCancelTextStyle = new TextStyle();

        /**
         * Only a value above zero caps the height. -1 or 0 leave it unlimited.
         */
        private int maxHeight = -1;// 最大高度

        /**
         * Button texts default to the ok and cancel strings, so both buttons show unless their
         * text is set to null or empty.
         */
        public CXDialogBuilder(Context mContext) {
            this.mContext = mContext;
            btnConfirmText = this.mContext.getString(R.string.ok);
            btnCancelText = this.mContext.getString(R.string.cancel);
        }

        public View getCustomContentView() {
            return customContentView;
        }

        public CXDialogBuilder setCustomContentView(View customContentView) {
            this.customContentView = customContentView;
            return this;
        }

        /**
         * 设置自定义布局
         *
         * @param layoutRes
         * @return
         */
        public CXDialogBuilder setCustomContentView(int layoutRes) {
            // The view is inflated with no parent, so the root's layout_* attributes from the XML
            // are not applied.
            return setCustomContentView(LayoutInflater.from(mContext).inflate(layoutRes, null));
        }


        public OnDialogClickListener getOnDialogClickListener() {
            return clickListener;
        }

        public CXDialogBuilder setOnDialogClickListener(OnDialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public CXDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getMsg() {
            return msg;
        }

        public CXDialogBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * msg is a string resource id, resolved through the builder's context.
         */
        public CXDialogBuilder setMsg(int msg) {
            return setMsg(mContext.getString(msg));
        }

        public String getBtnConfirmText() {
            return btnConfirmText;
        }

        public CXDialogBuilder setBtnConfirmText(String btnConfirmText) {
            this.btnConfirmText = btnConfirmText;
            return this;
        }

        public CXDialogBuilder setBtnConfirmText(int btnConfirmText) {
            return setBtnConfirmText(mContext.getString(btnConfirmText));
        }

        public CXDialogBuilder setBtnConfirmTextStyle(TextStyle btnConfirmTextStyle) {
            this.btnConfirmTextStyle = btnConfirmTextStyle;
            return this;
        }

        public CXDialogBuilder setBtnCancelTextStyle(TextStyle btnCancelTextStyle) {
            this.btnCancelTextStyle = btnCancelTextStyle;
            return this;
        }

        public String getBtnCancelText() {
            return btnCancelText;
        }

        public CXDialogBuilder setBtnCancelText(String btnCancelText) {
            this.btnCancelText = btnCancelText;
            return this;
        }

        public CXDialogBuilder setBtnCancelText(int btnCancelTextRes) {
            return setBtnCancelText(mContext.getString(btnCancelTextRes));
        }

        public TextStyle getBtnConfirmTextStyle() {
            return btnConfirmTextStyle;
        }

        public TextStyle getBtnCancelTextStyle() {
            return btnCancelTextStyle;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        /**
         * Each call makes a new dialog that shares this builder. Later changes to the builder
         * therefore show in any of its dialogs not yet created.
         */
        public CXDialog build() {
            return new CXDialog(mContext, this);
        }
    }
}
