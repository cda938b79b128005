/*
 * Collects credit card details for an order whose amount and order id must arrive in the intent.
 * After entry, it launches CreditCardVerifyCodeActivity with request code 118, passing the card,
 * the amount and the order id. initData must succeed before findViews and setupViews run;
 * otherwise a toast is shown, the activity finishes and no view is wired. One shared listener
 * reformats the card number, ID number and expiry date while typing. One shared focus listener
 * validates each field as it loses focus with text in it. The next button re-validates every field
 * in order and requires the agreement box. Result codes 1011, 1010 and 1008 from the launched
 * screen are passed back through setResult and close this screen.
 */
package com.talvalio.ui.activity.creditcardpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.manager.CreditCardPayManager;
import com.talvalio.model.CreditCard;
import com.talvalio.util.CommonUtils;

import java.util.Locale;

/**
 * 添加信用卡
 */
public class AddCreditCardActivity extends BaseActivity {
    private TextView tvPayType; //支付类型
    private EditTextCheckable
            etCardNo,           //信用卡卡号
            etOwner,            //持卡人姓名
            etIdCardNo,         //身份证号码
            etExpiryDate,       //信用卡有效期：MM/YY
            etCvv2,             //信用卡安全码：CVV2
            etTel;              //信用卡预留手机
    /**
     * Must be checked before the next button will proceed.
     */
    private CheckBox cbAgree;   //选择授权协议
    /**
     * Receives focus just before leaving for the verify screen. The field being edited therefore
     * loses focus, and the focus listener validates it.
     */
    private EditTextCheckable et;

    /**
     * Created lazily by getCurCard and reused, so each press of next overwrites the same object
     * before it is put into the intent.
     */
    private CreditCard curCard; //当前操作的信用卡
    /**
     * A missing extra defaults to -1 and is rejected; 0 is accepted.
     */
    private int amount;         //需要支付的总金额
    private String orderId = ""; // 需要支付的订单ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.activity_add_credit_card);
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_add_credit_card);

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // When initData fails, the fields stay null, and onClick must not be reachable through
        // them.
        if (initData()) {
            findViews();
            setupViews();
        }
    }

    /**
     * 初始化界面入参数
     * @return 入参是否完整
     */
    private boolean initData() {
        Intent intent = getIntent();
        // The -1 default marks an absent amount; any negative value stops the screen the same way.
        amount = intent.getIntExtra(Constants.IntentKey.AMOUNT, -1);
        if (amount < 0) {
            ToastUtil.toastFree("缺少必须入参：总支付金额");
            finish();
            return false;
        } else {
            // Only the key's presence is checked, so an empty order id string still passes.
            if (intent.hasExtra("orderId")) {
                orderId = intent.getStringExtra("orderId");
            } else {
                ToastUtil.toastFree("缺少必须入参：订单号");
                finish();
                return false;
            }

            return true;
        }
    }

    private void findViews() {
        tvPayType = (TextView) findViewById(R.id.tv_payType);
        et = (EditTextCheckable) findViewById(R.id.et);
        etCardNo = (EditTextCheckable) findViewById(R.id.et_card_no);
        etOwner = (EditTextCheckable) findViewById(R.id.et_card_owner);
        etIdCardNo = (EditTextCheckable) findViewById(R.id.et_id_card_no);
        etExpiryDate = (EditTextCheckable) findViewById(R.id.et_expiry_date);
        etCvv2 = (EditTextCheckable) findViewById(R.id.et_cvv2);
        etTel = (EditTextCheckable) findViewById(R.id.et_tel);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
    }

    private void setupViews() {
        tvPayType.setText(R.string.bcmpay);

        /**
         * 卡号4位隔开显示
         * 身份证全大写
         */
        final EditTextCheckable.OnTextChangedListener textListener = new EditTextCheckable.OnTextChangedListener() {
            @Override
            public boolean afterTextChanged(EditTextCheckable view, Editable s) {
                String srcText = s.toString();
                String saveText = srcText;
                // When after is zero or less, saveText stays equal to the input, so nothing is
                // rewritten.
                if (after <= 0) {
                    // 回退不处理
                } else if (view.getId() == etCardNo.getId() || view.getId() == etIdCardNo.getId()) {
                    //卡号和身份证号码4位隔开
                    saveText = StringUtil.divIn4(view.getId() == etIdCardNo.getId() ? saveText.toUpperCase(Locale.getDefault()) : saveText);
                } else if (view.getId() == etExpiryDate.getId()) {
                    //信用卡有效期：MM/yy，只能输入两位数字，第一位只能为0或1，第二位0到9
                    if (after == 1) {
                        // Only single-character steps are checked here; other lengths skip the
                        // switch and go straight to slash formatting.
                        switch (s.length()) {
                            case 1:
                                //长度为1情况
                                // 第一位只能为0或1
                                if (!srcText.equals("0") && !srcText.equals("1")) {
                                    // A first character other than 0 or 1 is dropped, e.g. typing
                                    // "2" leaves the field empty.
                                    saveText = "";
                                }
                                break;
                            case 2:
                                //长度为2情况
                                if (saveText.startsWith("0")) {
                                    //第一位为0，第2位只能为0-9 显示--不能为"00"开头
                                    if (saveText.equals("00")) {
                                        // "00" is cut back to "0", so month 00 cannot be entered.
                                        saveText = "0";
                                    }
                                } else if (saveText.startsWith("1")) {
                                    //第一位为1，第2为只能为0-2 显示
                                    if (!saveText.endsWith("0") && !saveText.endsWith("1") && !saveText.endsWith("2")) {
                                        // After a leading 1 only 0, 1 or 2 may follow. For
                                        // example, typing "1" then "3" gives "13", which is cut
                                        // back to "1".
                                        saveText = saveText.substring(0, 1);
                                    }
                                }
                                break;
                        }
                    }

                    //格式：MM/yy
                    saveText = StringUtil.getDigit(saveText);
                    // When getDigit returns two or more characters, a slash is inserted after the
                    // second, so "12" becomes "12/".
                    if (saveText.length() >= 2) {
                        saveText = saveText.substring(0, 2) + "/" + saveText.substring(2);
                    }
                } else if (view.getId() == etIdCardNo.getId()) {
                    //身份证号码全部大写
                    saveText = saveText.toUpperCase(Locale.getDefault());
                }

                //相同不处理
                if (!saveText.equals(s.toString())) {
                    // Rewriting only when the text differs avoids touching the Editable when
                    // formatting produced the same string.
                    replaceDiff(s, saveText);
                }

                // Returns true for every field and every change.
                return true;
            }
        };
        etCardNo.setOnTextChangedListener(textListener);
        etIdCardNo.setOnTextChangedListener(textListener);
        etExpiryDate.setOnTextChangedListener(textListener);

        /**
         * 失去焦点进行有效性验证
         */
        EditTextCheckable.OnCheckableFocusChangeListener onCheckableFocusChangeListener = new EditTextCheckable.OnCheckableFocusChangeListener() {
            @Override
            public void onFocusChange(EditTextCheckable view, boolean hasFocus) {
                // An empty field, or one gaining focus, keeps its previous validity state.
                if (view.length() > 0 && !hasFocus) {
                    //失去焦点时，进行有效验证
                    switch (view.getId()) {
                        case R.id.et_card_no:
                            view.setValid(CommonUtils.isCreditCardNoValid(view.getText().toString()));
                            break;
                        case R.id.et_card_owner:
                            view.setValid(CreditCardPayManager.isCardOnwerNameValid(view.getText().toString()));
                            break;
                        case R.id.et_id_card_no:
                            view.setValid(CommonUtils.isIDCardNoValid(view.getText().toString()));
                            break;
                        case R.id.et_expiry_date:
                            view.setValid(CreditCardPayManager.isExpiryDateValid(view.getText().toString()));
                            break;
                        case R.id.et_cvv2:
                            view.setValid(CommonUtils.isCreditCardCvv2Valid(view.getText().toString()));
                            break;
                        case R.id.et_tel:
                            view.setValid(CommonUtils.isPhoneNumber(view.getText().toString()));
                            break;
                    }
                }
            }
        };
        etCardNo.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        etOwner.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        etIdCardNo.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        etExpiryDate.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        etCvv2.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        etTel.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
    }

    /**
     * 获取当前操作的卡
     */
    private void getCurCard() {
        if (curCard == null) {
            curCard = new CreditCard();
        }
        // Card and ID numbers go through StringUtil.filterEmptyChar, while the other fields are
        // just trimmed.
        curCard.setCardNo(StringUtil.filterEmptyChar(etCardNo.getText())); //卡号
        curCard.setName(etOwner.getText().toString().trim()); //持卡人
        curCard.setIdCardNo(StringUtil.filterEmptyChar(etIdCardNo.getText())); //身份证号码
        curCard.setExpiryDate(etExpiryDate.getText().toString().trim()); //信用卡有效期
        curCard.setCvv2(etCvv2.getText().toString().trim()); //信用卡安全码
        curCard.setTel(etTel.getText().toString().trim()); //电话号码
    }

    public void onClick(View view) {
        // Rapid repeated taps are ignored for every button on this screen.
        if (CommonUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_toolbar_left: {
                //返回
                keyBackEvent(null);
                break;
            }

            case R.id.ib_expiry_date_help: {
                //信用卡有效期帮助图片
                AlertDialogManager.showImageHelp(this, R.drawable.img_iv_add_credit_card_help_expiry_date);
                break;
            }

            case R.id.ib_cvv2_help: {
                //信用卡安全码帮助图片
                AlertDialogManager.showImageHelp(this, R.drawable.img_iv_add_credit_card_help_cvv2);
                break;
            }

            case R.id.tv_agreement: {
                //进入协议
                CreditCardPayManager.enterAgreement(this);
                break;
            }

            case R.id.btn_next: {
                // Validation below runs on the values copied into curCard, not on the raw field
                // text.
                getCurCard();

                //信息有效性验证
                etCardNo.setValid(CommonUtils.isCreditCardNoValid(curCard.getCardNo()));
                etCardNo.updateIconStatus(); //刷新有效状态图标
                if (!etCardNo.isValid(R.string.add_credit_card_err_tip_card_no)) {
                    etCardNo.requestFocus();
                    etCardNo.setSelection(etCardNo.length());
                    break;
                }

                etOwner.setValid(CreditCardPayManager.isCardOnwerNameValid(curCard.getName()));
                etOwner.updateIconStatus();
                if (!etOwner.isValid(R.string.add_credit_card_err_tip_card_owner)) {
                    etOwner.requestFocus();
                    etOwner.setSelection(etOwner.length());
                    break;
                }

                etIdCardNo.setValid(CommonUtils.isIDCardNoValid(curCard.getIdCardNo()));
                etIdCardNo.updateIconStatus();
                if (!etIdCardNo.isValid(R.string.add_credit_card_err_tip_id_card_no)) {
                    etIdCardNo.requestFocus();
                    etIdCardNo.setSelection(etIdCardNo.length());
                    break;
                }

                etExpiryDate.setValid(CreditCardPayManager.isExpiryDateValid(curCard.getExpiryDate()));
                etExpiryDate.updateIconStatus();
                if (!etExpiryDate.isValid(R.string.add_credit_card_err_tip_expiry_date)) {
                    etExpiryDate.requestFocus();
                    etExpiryDate.setSelection(etExpiryDate.length());
                    break;
                }

                etCvv2.setValid(CommonUtils.isCreditCardCvv2Valid(curCard.getCvv2()));
                etCvv2.updateIconStatus();
                if (!etCvv2.isValid(R.string.add_credit_card_err_tip_cvv2)) {
                    etCvv2.requestFocus();
                    etCvv2.setSelection(etCvv2.length());
                    break;
                }

                etTel.setValid(CommonUtils.isPhoneNumber(curCard.getTel()));
                etTel.updateIconStatus();
                if (!etTel.isValid(R.string.add_credit_card_err_tip_tel)) {
                    etTel.requestFocus();
                    etTel.setSelection(etTel.length());
                    break;
                }

                // Reached only when all six fields are valid; an unchecked agreement shows a toast
                // and keeps the user here.
                if (!cbAgree.isChecked()) {
                    //未确认协议
                    ToastUtil.toastFree(R.string.add_credit_card_agreement_err);
                    break;
                }

                //信息有效，需获取验证码和签约
                et.requestFocus();
                //进入验证码验证界面
                Intent intent = new Intent(this, CreditCardVerifyCodeActivity.class);
                intent.setAction("actionForSign"); //签约验证码
                intent.putExtra("creditCard", curCard);
                intent.putExtra(Constants.IntentKey.AMOUNT, amount);
                intent.putExtra("orderId", orderId);
                // Request code 118. onActivityResult below does not check the request code, only
                // the result code.
                startActivityForResult(intent, 118);

                break;
            }
        }
    }

    @Override
    public boolean keyBackEvent(KeyEvent event) {
        // Returns true whether or not the user confirms, so back never closes the screen directly;
        // only the dialog's confirm button finishes it.
        new CXDialog.CXDialogBuilder(this)
                .setMsg(R.string.add_credit_card_cancel_confirm_msg)
                .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                    @Override
                    public void onClickConfirm(View view) {
                        finish();
                    }

                    @Override
                    public void onClickCancel(View view) {

                    }
                }).build().show();

        return true;
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_cc_addCreditCard);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancel from the verify screen, leaves this form open
        // with its entered data.
        if (resultCode == 1011) {
            //直接透传结果并关闭
            setResult(resultCode);
            finish();
        } else if (resultCode == 1010 || resultCode == 1008) {
            //直接透传结果并关闭
            setResult(resultCode);
            finish();
        }
    }
}
