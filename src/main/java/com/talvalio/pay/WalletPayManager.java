/*
 * Shows a wallet payment dialog, sends the payment request off the UI thread and reports the
 * outcome through a PayManager.OnPayFinishCallback. showWalletPay builds or reuses the dialog,
 * fills the amount and balance texts and binds the confirm button. A confirm tap in WAITTING_PAY
 * starts WalletPayTask, whose result moves the dialog to COMMIT_FAILED or COMMIT_SUCCESS. The
 * click handlers, the task and updateProcessStatus all share processStatus, and
 * updateProcessStatus keeps the views in step with it. showWalletPay is marked for the UI thread
 * and touches views directly.
 */
package com.talvalio.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DisplayUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.http.network.CxyPayNetManager;

import java.util.Map;

/**
 * 钱包支付弹窗
 */
public class WalletPayManager {

    /**
     * Created once per manager and reused. The view fields below are bound only when it is built,
     * so they stay null until the first showWalletPay.
     */
    private AlertDialog dialog;
    private LinearLayout llNormal;
    private TextView tvAmount;
    private TextView tvBalance;
    private TextView tvError;
    private Button btnConfirm;
    private ImageButton ibClose;

    // 当前界面状态
    private ProcessStatus processStatus = ProcessStatus.WAITTING_PAY;
    /**
     * Replaced on each showWalletPay. The close button and WalletPayTask read this field, so they
     * report to the callback passed by the latest call.
     */
    private PayManager.OnPayFinishCallback onPayFinishCallback;

    /**
     * Builds the dialog on the first call only and reuses it after that. Each later call shows it
     * again if dismissed, refreshes the two texts and rebinds the confirm button to the new order.
     * param must be non-null, and a missing key shows as the text "null" because String.valueOf
     * turns a null value into that string.
     */
    @UiThread
    public void showWalletPay(final Context context, final String orderId, final String orderType, Map<String, Object> param, final PayManager.OnPayFinishCallback onPayFinishCallback) {
        this.onPayFinishCallback = onPayFinishCallback;
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_wallet_pay, null);
            llNormal = (LinearLayout) contentView.findViewById(R.id.ll_normal);
            tvAmount = (TextView) contentView.findViewById(R.id.tv_pay_amount);
            tvBalance = (TextView) contentView.findViewById(R.id.tv_balance_info);
            tvError = (TextView) contentView.findViewById(R.id.tv_error);
            btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
            ibClose = (ImageButton) contentView.findViewById(R.id.ib_close);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing counts as a failed payment: the callback gets a NormalException
                    // carrying the pay_cancel text, then the dialog is dismissed but kept for
                    // reuse.
                    if (WalletPayManager.this.onPayFinishCallback != null) {
                        WalletPayManager.this.onPayFinishCallback.onPayFailed(new NormalException(MainApplication.getStringById(R.string.pay_cancel)));
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // With both flags off, the back key and outside taps cannot dismiss it. It closes only
            // through the close button, confirm after a failure, or a successful payment.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // setContentView comes after show() because an AlertDialog installs its own default
            // content when first shown, which would otherwise replace this view.
            dialog.show();
            dialog.setContentView(contentView);
            // Runs only after the views are bound, since updateProcessStatus changes them.
            updateProcessStatus(ProcessStatus.WAITTING_PAY);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Width is the screen width less 32dp in pixels; for example, if dip2px returns 96
                // on a 1080-pixel-wide screen, the dialog is 984 pixels wide.
                lp.width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(MainApplication.getContext(), 32.0F);
                window.setAttributes(lp);
                // A transparent window background lets the inflated layout's own background and
                // edges show instead of the dialog frame.
                window.setBackgroundDrawableResource(R.color.transparent);
            }
        } else if (!dialog.isShowing()) {
            dialog.show();
            // Reopening resets to WAITTING_PAY so an earlier failure screen is not shown again.
            // While the dialog is still showing, the current state is kept.
            updateProcessStatus(ProcessStatus.WAITTING_PAY);
        }
        // All three values are read from param as text. The raw orderAmt goes to the server, while
        // orderAmtInfo and info are only displayed.
        final String amount = String.valueOf(param.get("orderAmt"));
        String info = String.valueOf(param.get("info"));
        String amountInfo = String.valueOf(param.get("orderAmtInfo"));
        tvAmount.setText(amountInfo);
        tvBalance.setText(info);
        // The listener is replaced on every call so it captures this call's orderId, orderType,
        // amount and callback.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (processStatus) {
                    case WAITTING_PAY:
                        // 发起支付
                        new WalletPayTask().execute(orderId, orderType, amount);
                        updateProcessStatus(ProcessStatus.COMMITING);
                        break;
                    // After a failure, confirm does not retry: it reports pay_fail to this call's
                    // callback and closes the dialog.
                    case COMMIT_FAILED:
                        if (onPayFinishCallback != null) {
                            onPayFinishCallback.onPayFailed(new NormalException(context.getString(R.string.pay_fail)));
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    // Taps in COMMITING and COMMIT_SUCCESS fall here and do nothing.
                    default:

                        break;

                }
            }
        });
    }

    /**
     * Changes only visibility, button text and enabled flags, so the views must already be bound.
     * COMMIT_SUCCESS looks the same as WAITTING_PAY, but confirm taps in that state are ignored by
     * the click handler.
     */
    private void updateProcessStatus(ProcessStatus status) {
        this.processStatus = status;
        switch (status) {
            case WAITTING_PAY:
                // 重置显示列表
                llNormal.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                btnConfirm.setText(R.string.confim);
                ibClose.setEnabled(true);
                btnConfirm.setEnabled(true);
                break;
            case COMMIT_FAILED:
                llNormal.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                btnConfirm.setText(R.string.confim);
                ibClose.setEnabled(true);
                btnConfirm.setEnabled(true);
                break;
            case COMMIT_SUCCESS:
                llNormal.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                btnConfirm.setText(R.string.confim);
                ibClose.setEnabled(true);
                btnConfirm.setEnabled(true);
                break;
            // Both buttons are disabled while the request runs, so the dialog can be neither
            // closed nor resubmitted mid-payment.
            case COMMITING:
                llNormal.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                btnConfirm.setText(R.string.walletpay_paying);
                ibClose.setEnabled(false);
                btnConfirm.setEnabled(false);
                break;
            default:

                break;
        }
    }

    private enum ProcessStatus {
        WAITTING_PAY, // 待支付
        COMMITING, //提交支付中
        COMMIT_SUCCESS, //支付成功
        COMMIT_FAILED, // 支付失败
    }

    /**
     * Returns either the walletPay result or the caught NormalException as one Object, which
     * onPostExecute tells apart with instanceof. Any other result, null included, counts as
     * success.
     */
    private class WalletPayTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            try {
                return CxyPayNetManager.walletPay(params[0], params[1], params[2]);
            } catch (NormalException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof NormalException) {
                // onPostExecute runs on the UI thread, so views can be changed here. An empty
                // message falls back to the default failure text, which is set before
                // COMMIT_FAILED makes tvError visible.
                String errMsg = ((NormalException) result).getMessage();
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = MainApplication.getStringById(R.string.walletpay_failed_msg_default);
                }
                tvError.setText(errMsg);
                updateProcessStatus(ProcessStatus.COMMIT_FAILED);
            } else {
                // The state moves first, then the callback is notified and the dialog dismissed.
                // The next showWalletPay resets the state to WAITTING_PAY.
                updateProcessStatus(ProcessStatus.COMMIT_SUCCESS);
                if (onPayFinishCallback != null) {
                    onPayFinishCallback.onPaySuccess();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

    }
}
