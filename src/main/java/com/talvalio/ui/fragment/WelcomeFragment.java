/*
 * Shows one full-screen welcome image from a drawable resource and, on the last page only, a start
 * button. newInstance packs the image id and last-page flag into arguments, and onCreate reads
 * them back. onCreateView binds the views. onActivityCreated then sets button visibility, wires
 * clicks to the host WelcomeActivity and decodes the image. The decoded bitmap is kept in a field
 * so onDestroy can recycle it.
 */
package com.talvalio.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.ui.activity.WelcomeActivity;

import java.io.InputStream;

public class WelcomeFragment extends BaseFragment {
	
	@DrawableRes
	private int imgId;
	private boolean isLast;
	private ImageView iv;
	private ImageButton btnStart;
	private ImageButton btnAdd;
	
	public static WelcomeFragment newInstance(@DrawableRes int imgId, boolean isLast){
		WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle(2);
        args.putInt("imgId", imgId);
        args.putBoolean("isLast", isLast);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments or the imgId key, both fields keep their defaults of 0 and false.
		if(bundle!=null && bundle.containsKey("imgId")){
			imgId = bundle.getInt("imgId");
			isLast = bundle.getBoolean("isLast");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome, container, false);
		iv = (ImageView) view.findViewById(R.id.iv);
		btnStart = (ImageButton) view.findViewById(R.id.btn_start);
		btnAdd = (ImageButton) view.findViewById(R.id.btn_add_car);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The add-car button is set GONE in both branches, so only the start button can appear,
		// and only when isLast is true.
		if(isLast){
			btnStart.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.GONE);
		}else{
			btnAdd.setVisibility(View.GONE);
			btnStart.setVisibility(View.GONE);
		}
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// One listener serves both buttons. The clicked view's id decides whether the home
				// page opens in add-car mode and which event is logged.
				boolean addCar = v.getId()==R.id.btn_add_car;
                // The cast requires the host to be WelcomeActivity. The null check skips
                // navigation once the fragment is detached, but the event is still logged.
                if(getActivity()!=null){
                    ((WelcomeActivity) getActivity()).jumpToHomePage(addCar);
                }
				onEvent(addCar ? R.string.event_welcome_add_car : R.string.event_welcome_enter);
			}
		};
		btnStart.setOnClickListener(clickListener);
		btnAdd.setOnClickListener(clickListener);
		showImageview(iv, imgId);
	}
	private Bitmap bm;
	private void showImageview(ImageView iv, int resId) {
		InputStream is = null;
        try {
        	BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, so a 1080x1920 image takes about 4.1 MB
			// rather than 8.3 MB, with no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565; 
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			//获取资源图片
			is = getResources().openRawResource(resId);
			bm = BitmapFactory.decodeStream(is, null, opt);
            iv.setImageDrawable(new BitmapDrawable(getResources(), bm));
        } catch (Exception e) {
            // Any failure to open or decode is only printed and leaves the image view unset.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
	
	@Override
	public String setPageEventId() {
		return MainApplication.getStringById(R.string.event_cxyapp_p_welcome_sub);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks turn a failed decode or a repeated call into a no-op.
		if(bm!=null && !bm.isRecycled()){
			bm.recycle();
			bm = null;
		}
	}
}
