package com.talvalio.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.BaseJsInterface;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A QR code read from a picture by CaptureActivity: from the main screen it opens the code's page, and a
 * page's scanTwoDimension command gets the code's text back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends GatewayTest {

    private static final String PAGE = "https://h5.example/activity/spring?id=42";

    @Test
    public void aScannedCodeOpensItsPageAndAPagesScanGetsTheTextBackButAPictureWithoutCodeGetsAnError() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.launchSignedIn("100001");

        // the scan entry of the main screen (request 100); the user picks a picture of a QR code
        main.startActivityForResult(new Intent(main, CaptureActivity.class), 100);
        CaptureActivity capture = (CaptureActivity) host.start(host.nextStarted());
        pick(capture, picture(PAGE));
        assertTrue(AppHost.waitFor(capture::isFinishing, 10));
        assertEquals(PAGE, shadowOf(capture).getResultIntent().getStringExtra("result"));
        host.returnResult(capture, capture.getIntent(), main);
        Intent opened = host.nextStarted();
        assertEquals(CommonCxWebViewActivity.class.getName(), opened.getComponent().getClassName());
        CommonCxWebViewActivity web = (CommonCxWebViewActivity) host.start(opened);

        // that page asks to scan; the first picture holds no code: the page gets an error back
        CxWebView page = find(web.getWindow().getDecorView(), CxWebView.class);
        WebView browser = find(page, WebView.class);
        BaseJsInterface bridge = (BaseJsInterface) shadowOf(browser).getJavascriptInterface("myjavascript");
        bridge.callAppFromH5("scanTwoDimension", "{\"commandId\":\"7\"}", "onScan");
        CaptureActivity second = (CaptureActivity) host.start(host.nextStarted());
        pick(second, picture(null));
        assertTrue(AppHost.waitFor(second::isFinishing, 10));
        assertEquals("未识别到二维码", AppHost.latestToast());
        host.returnResult(second, second.getIntent(), web);
        String answer = shadowOf(browser).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onScan(") && answer.contains("scanTwoDimension"));
        assertTrue(answer, !answer.contains("dimensionContent"));

        // again, with a code: its text goes back to the page
        bridge.callAppFromH5("scanTwoDimension", "{\"commandId\":\"8\"}", "onScan");
        CaptureActivity third = (CaptureActivity) host.start(host.nextStarted());
        pick(third, picture("CXY-COUPON-2024-0815"));
        assertTrue(AppHost.waitFor(third::isFinishing, 10));
        host.returnResult(third, third.getIntent(), web);
        answer = shadowOf(browser).getLastLoadedUrl();
        assertTrue(answer, answer.contains("CXY-COUPON-2024-0815") && answer.contains("\"8\""));
    }

    /** The system's picture picker answers CaptureActivity's request with this file. */
    private static void pick(CaptureActivity capture, File picture) {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(capture).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.idle();
    }

    /** A photo-sized PNG holding a QR code of the text, or a blank one. */
    private static File picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        image.setRGB(150 + x, 150 + y, 0x000000);
                    }
                }
            }
        }
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
