package com.talvalio.widget.twodimension.zxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码识别
 * <p>
 * 从图片中识别二维码（也支持常见条码），结果以 extra "result" 返回（RESULT_OK）；识别失败或取消时返回
 * RESULT_CANCELED 且不带数据。
 * <p>
 * 图片来源依次为：启动 Intent 的 data（content:// 或 file:// Uri），extra {@link #EXTRA_IMAGE_URI}（Uri 或字符串）、
 * {@link Intent#EXTRA_STREAM}，extra {@link #EXTRA_IMAGE_PATH}（本地文件路径）。都没有时打开系统图片选择器，
 * 用选中的图片识别。
 */
public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    /** 返回识别结果的 key */
    public static final String EXTRA_RESULT = "result";
    /** 待识别图片的 Uri（Uri 或字符串） */
    public static final String EXTRA_IMAGE_URI = "imageUri";
    /** 待识别图片的本地路径 */
    public static final String EXTRA_IMAGE_PATH = "imagePath";

    private static final int REQUEST_PICK_IMAGE = 1;
    /** 解码前把图片缩到长边不超过该值，兼顾速度和识别率 */
    private static final int MAX_DECODE_SIZE = 1280;

    private volatile boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(genContentView());

        Uri imageUri = getImageUri(getIntent());
        if (savedInstanceState != null && imageUri == null) {
            // 重建时等待图片选择器的结果
            return;
        }
        if (imageUri != null) {
            decodeAsync(imageUri);
        } else {
            pickImage();
        }
    }

    private View genContentView() {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        TextView tvStatus = new TextView(this);
        tvStatus.setTextColor(Color.WHITE);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvStatus.setText("正在识别二维码…");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * density);
        content.addView(tvStatus, lp);

        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /**
     * 从启动 Intent 中取待识别图片
     */
    private static Uri getImageUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        Uri uri = toUri(intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_IMAGE_URI));
        if (uri == null) {
            uri = toUri(intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM));
        }
        if (uri == null) {
            String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
            if (!TextUtils.isEmpty(path)) {
                uri = Uri.fromFile(new File(path));
            }
        }
        return uri;
    }

    private static Uri toUri(Object value) {
        if (value instanceof Uri) {
            return (Uri) value;
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            String str = (String) value;
            return str.startsWith("/") ? Uri.fromFile(new File(str)) : Uri.parse(str);
        }
        return null;
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no image picker", e);
            ToastUtil.toastShort(this, "无法打开相册");
            finishWithResult(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeAsync(data.getData());
        } else {
            finishWithResult(null);
        }
    }

    private void decodeAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decodeUri(uri);
                if (destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            ToastUtil.toastShort(CaptureActivity.this, "未识别到二维码");
                        }
                        finishWithResult(result);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * 读取图片并识别，失败返回 null
     */
    private String decodeUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = loadBitmap(uri);
            if (bitmap == null) {
                return null;
            }
            return decodeBitmap(bitmap);
        } catch (IOException e) {
            LogUtils.e(TAG, "read image failed: " + uri, e);
            return null;
        } catch (SecurityException e) {
            LogUtils.e(TAG, "no permission to read image: " + uri, e);
            return null;
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "image too large: " + uri, e);
            return null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (longSide / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 用 zxing 识别位图中的码，失败返回 null
     */
    static String decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        // 先用适合照片的局部二值化，不行再用全局直方图，最后试反色
        BinaryBitmap[] candidates = new BinaryBitmap[]{
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                new BinaryBitmap(new HybridBinarizer(source.invert()))
        };
        for (BinaryBitmap binaryBitmap : candidates) {
            try {
                Result result = reader.decodeWithState(binaryBitmap);
                if (result != null && result.getText() != null) {
                    return result.getText();
                }
            } catch (NotFoundException e) {
                // 换下一种方式
            } finally {
                reader.reset();
            }
        }
        return null;
    }

    private void finishWithResult(String result) {
        if (result != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
