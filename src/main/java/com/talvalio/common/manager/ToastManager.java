/*
 * Shows short custom-styled toast messages. Each makeText call first cleans the text with
 * msgFilter, then builds on first use a single horizontal LinearLayout holding one TextView. It
 * colours the layout's background by Style and shows a new Toast that carries that same shared
 * view. rootV and tv are built once from the first Context passed in and are reused by every later
 * toast. The error variants log the text and always use the ALERT style.
 */
package com.talvalio.common.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {

    /**
     * Root view shared by every toast; it is null until ini runs on the first makeText call.
     */
    private LinearLayout rootV;
    private TextView tv;
    /**
     * ARGB background colours, read on each show, so setters take effect on the next toast.
     */
    private int colorAlertBg = 0xFFE51C23;
    private int colorMessageBg = 0xFF03A9F4;
    private int colorFont = 0xFAFFFFFF;

    /**
     * Cuts everything up to and including each known prefix, then swaps connection failures for a
     * fixed text, then strips "null". Example: "java.lang.RuntimeException: Connection refused"
     * becomes "Connection refused" and then the fixed connection text.
     */
    public String msgFilter(String msg){
        List<String> filter = new ArrayList();
        filter.add("错误信息：");
        filter.add("java.lang.RuntimeException:");
        // Prefixes are tried in list order on the already-trimmed result; indexOf cuts at the
        // first occurrence.
        for(String s : filter){
            int i = msg.indexOf(s);
            if( i>=0 ){
                msg = msg.substring( i+s.length(), msg.length() ).trim();
            }
        }

        if( msg.indexOf("Connection") >=0 || msg.indexOf("Socket is close") >=0 || msg.indexOf("ConnectException") >=0 ){
            msg = "连接服务器失败，请检查服务器是否正常运行";
        }

        if( msg.indexOf("null") >=0 ){
            // "\nnull" goes first so its newline is dropped too. Example: "Timeout\nnull" becomes
            // "Timeout", and a bare "null" becomes "" but is still shown.
            msg = msg.replaceAll("\nnull", "").replaceAll("null","");
        }
        return msg;
    }

    public void makeText(Context ctx, String msg, View.OnClickListener onClickListener, Style style){
        // The empty check runs before filtering, so a null or empty message shows nothing.
        if( TextUtils.isEmpty(msg) ){
            return;
        }
        msg = msgFilter(msg);
        // ini must run before rootV or tv are touched.
        ini(ctx);

        // A null style falls back to MESSAGE.
        style = style == null ? Style.MESSAGE : style;
        switch (style){
            case MESSAGE:
                rootV.setBackgroundColor(colorMessageBg);
                break;
            case ALERT:
                rootV.setBackgroundColor(colorAlertBg);
                break;
        }

        if( onClickListener != null ){
            // A null listener leaves any listener set by an earlier call on the shared view.
            rootV.setOnClickListener(onClickListener);
        }

        tv.setText(msg);
        Toast toast = new Toast(ctx);
        toast.setView(rootV);
        toast.show();
    }

    public void makeText(Context ctx,String msg, View.OnClickListener onClickListener){
        makeText(ctx, msg, onClickListener, null);
    }

    public void makeText(Context ctx,String msg){
        makeText(ctx, msg, null, null);
    }

    public void makeTextError(Context ctx,String msg, View.OnClickListener onClickListener){
        // An empty message is replaced by a default text so an error toast is always shown.
        if( TextUtils.isEmpty(msg) ){
            msg = "未知错误";
        }
        LogUtils.i(msg);
        makeText(ctx, msg, onClickListener, Style.ALERT);
    }

    public void makeTextError(Context ctx,String msg){
        if( TextUtils.isEmpty(msg) ){
            msg = "未知错误";
        }
        LogUtils.i(msg);
        makeText(ctx, msg, null, Style.ALERT);
    }

    @SuppressLint("InlinedApi")
	private void ini(Context ctx){
        if( rootV == null ){
            rootV = new LinearLayout(ctx);
            rootV.setOrientation(LinearLayout.HORIZONTAL);
            rootV.setPadding(DisplayUtils.dip2px(ctx, 16),DisplayUtils.dip2px(ctx, 4),DisplayUtils.dip2px(ctx, 16),DisplayUtils.dip2px(ctx, 4));
        }
        if( tv == null ){
            tv = new TextView(ctx);
            tv.setTextColor(colorFont);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            rootV.addView(tv);
        }
    }

    /**
     * Returns null until the first makeText call has built the view.
     */
    public View getView(){
        return rootV;
    }

    public int getColorAlertBg() {
        return colorAlertBg;
    }

    public void setColorAlertBg(int colorAlertBg) {
        this.colorAlertBg = colorAlertBg;
    }

    public int getColorMessageBg() {
        return colorMessageBg;
    }

    public void setColorMessageBg(int colorMessageBg) {
        this.colorMessageBg = colorMessageBg;
    }

    public int getColorFont() {
        return colorFont;
    }

    public void setColorFont(int colorFont) {
        this.colorFont = colorFont;
    }

    public enum Style{
        MESSAGE,
        ALERT;
    }
}
