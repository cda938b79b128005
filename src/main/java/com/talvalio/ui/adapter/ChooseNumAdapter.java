/*
 * Backs a grid of on-screen keys: each key is a Button labelled from the numbers string array, and
 * clicking it inserts that label into the bound EditText at the cursor. The adapter keeps no state
 * between clicks. Each click reads the field's current text and cursor, builds the new text and
 * writes it back. Two checks from the constructor can reject a click: the length cap, and the
 * car-number mode that ignores keys while the field is empty.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.talvalio.MainApplication;
import com.talvalio.R;

/**
 * 自定义数字键盘的适配器,点击按钮时在EditText光标处插入对应字符
 */
public class ChooseNumAdapter extends BaseAdapter {
    private Context mContext;
    //按钮键盘显示的字符
    private String[] numbers;
    //按钮键盘对应显示的EditText
    private EditText et_view;
    /**
     * Upper bound on the field's text length; a click is ignored once the text has reached it.
     */
    private int maxLength;
    /**
     * When true, keys do nothing while the field is empty.
     */
    private boolean isEtCarNumber;
    //ChooseNumAdapter的构造方法
    public ChooseNumAdapter(Context context, EditText et_view,int maxLength,boolean isEtCarNumber) {
        mContext = context;
        // The labels come from the application's resources, not from the passed context; mContext
        // is used only for inflating.
        Resources res = MainApplication.getContext().getResources();
        numbers = res.getStringArray(R.array.numbers);
        this.et_view=et_view;
        this.maxLength=maxLength;
        this.isEtCarNumber=isEtCarNumber;

    }
    //定义适配器中数据的数量
    @Override
    public int getCount() {
        return numbers.length;
    }
    //通过position获得对应的数据项
    @Override
    public Object getItem(int position) {
        return numbers[position];
    }
    //通过position获得当前数据项的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    //getView重写此方法设置每一项的显示数据;返回值为一个view，作为每个Item的显示
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Button btn;
        // A recycled Button keeps its old listener, so the listener is set again below for this
        // position.
        if (convertView == null) {
            btn = (Button) LayoutInflater.from(mContext).
                    inflate(R.layout.button_keyboard_number_key, null);
        } else {
            btn = (Button) convertView;
        }
        //获取当前position中的数据
        btn.setText(numbers[position]);
        //按钮键盘点击事件处理逻辑
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //车牌号只能以汉字开头,避免输入EditText首位字符为数字
                    if(isEtCarNumber&&et_view.getText().length()<1){
                        return ;
                    }
                    StringBuffer etStrBuffer=new StringBuffer(et_view.getText().toString());
                    if(etStrBuffer.length()>=maxLength){
                        return;
                    }
                    int selection = et_view.getSelectionEnd();
                    String clickStr = numbers[position];
                    // With text "12" and the cursor between the digits (selection 1), clicking "5"
                    // gives "152".
                    etStrBuffer.insert(selection,clickStr);
                    // Replacing the text moves the cursor, so it is placed again right after the
                    // inserted character; in the example it goes to 2.
                    et_view.setText(etStrBuffer);
                    //EditText的光标后移1位
                    if(etStrBuffer.length()<=maxLength){
                    et_view.setSelection(selection+1);
                    }
            }
        });
        return btn;
    }
}
