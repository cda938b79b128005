/*
 * Watches an EditText: on each text change it passes that field and this watcher to
 * Utils.ViewUtil.textToUpperCase, while the before and after callbacks do nothing.
 */
package com.talvalio.common.watch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talvalio.util.Utils;

public class UpperCaseWatch implements TextWatcher
{
    /**
     * The field this watcher acts on, set once by the constructor.
     */
    private EditText editText;
    
    public UpperCaseWatch(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {
        Utils.ViewUtil.textToUpperCase(editText,UpperCaseWatch.this);
    }
}
