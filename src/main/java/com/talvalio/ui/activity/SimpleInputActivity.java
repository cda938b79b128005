/*
 * Single-line text editor that returns its text to the activity that opened it. init reads the
 * optional "text" and "title" extras before the layout is built, so the field can be pre-filled
 * and the cursor placed at its end. A watcher limits the text to 32 bytes in GBK by removing
 * characters when an edit goes over. Save returns the trimmed text under "text" with result code
 * 1005. Cancel only finishes, so the caller gets the default cancelled result.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;

import java.io.UnsupportedEncodingException;

/**
 * Edittext的单行输入界面
 *
 */
public class SimpleInputActivity extends BaseActivity {

    private EditTextCheckable et;

    /**
     * Starting text from the intent; it is null when the "text" extra is missing, and init must
     * fill it before onCreate copies it into the field.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because it sets text and supplies the title; the title is
        // null when the extra is missing.
        String title = init();
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_simpleinput);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id
                .in_title));

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // Swaps the toolbar icons for text buttons: "cancel" on the left and "save" on the right.
        findViewById(R.id.ib_toolbar_left).setVisibility(View.GONE);
        TextView tvLeft = (TextView) findViewById(R.id.tv_toolbar_left);
        findViewById(R.id.ll_toolbar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_toolbar_right).setVisibility(View.GONE);
        TextView tvRight = (TextView) findViewById(R.id.tv_toolbar_right);

        tvLeft.setText(R.string.cancel);
        tvLeft.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.save);

        et = (EditTextCheckable) findViewById(R.id.et);
        et.setText(text);
        et.setSelection(et.length());
        // Keeps the soft keyboard open and resizes the window so the field stays visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        et.addTextChangedListener(new TextWatcher() {//越界处理

            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = et.getSelectionStart();
                editEnd = et.getSelectionEnd();
                try {
                    // The limit counts bytes in GBK, where common Chinese characters take two
                    // bytes and ASCII takes one. That allows about 16 Chinese or 32 Latin
                    // characters. For example, 17 Chinese characters are 34 bytes, so the
                    // character before the cursor is removed.
                    if (s.toString().getBytes("gbk").length > 32) {//输入的字符长度超过规定的长度后的处理
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et.setText(s);
                        et.setSelection(tempSelection);//设置光标在最后
                    }
                } catch (UnsupportedEncodingException e) {
                    // If GBK is not available, the error is only printed and no limit is applied.
                    e.printStackTrace();
                }
            }
        });
    }

    private String init() {
        Intent it = getIntent();
        if (it.hasExtra("text")) {
            text = it.getStringExtra("text");
        }
        if (it.hasExtra("title")) {
            return it.getStringExtra("title");
        }
        return null;
    }

    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                finish();
                break;
            case R.id.ll_toolbar_right:
                it = new Intent();
                // Whitespace at both ends is trimmed, so a blank entry comes back as an empty
                // string.
                it.putExtra("text", et.getText().toString().trim());
                // The caller must check for 1005, not RESULT_OK, to find the saved text.
                setResult(1005, it);
                finish();
                break;
        }
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_fillTxt);
    }
}
