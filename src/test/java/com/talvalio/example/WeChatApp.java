package com.talvalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat app on the test device, for WeChat pay and sign-in: installed as the WeChat SDK looks for it (package
 * com.tencent.mm signed with WeChat's own certificate, which the SDK checks, and the pay entry that the SDK
 * reads from its meta-data). It pays nothing: the pay request the app hands it is read back with
 * {@link #takePayRequest}, and the result goes back to the app's WXPayEntryActivity only when a test calls
 * {@link #payResult}, through the SDK's own message channel, as WeChat sends it; so does a sign-in's
 * answer ({@link #authResult}), which signs nobody in unless the test hands it a code.
 */
public final class WeChatApp {

    static final String PACKAGE = "com.tencent.mm";
    /** WeChat's public signing certificate, as the WeChat SDK compares it (WXApiImplComm). */
    private static final String CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    private static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";
    /** The token WeChat puts on what it sends to an app (WXApiImplComm.isIntentFromWx). */
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    private WeChatApp() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = "8.0.49";
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The request (pay or sign-in) the app handed to WeChat last (taken off the started screens), or null. */
    public static Bundle takeRequest(Activity from) {
        for (Intent i : new Intent[]{shadowOf(from).getNextStartedActivity(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()}) {
            if (i != null && i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName())) {
                return i.getExtras();
            }
        }
        return null;
    }

    /**
     * What WeChat sends to the app's WXPayEntryActivity when its pay screen ends: errCode 0 paid, -1
     * failed, -2 cancelled by the user.
     */
    public static Intent payResult(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        return send(resp, ".wxapi.WXPayEntryActivity", "weixin://sendresp?prepayid=" + prepayId);
    }

    /**
     * What WeChat sends to the app's WXEntryActivity when its sign-in screen ends: errCode 0 with the
     * code that the WeChat user's consent gave (WeChatSignInStub.authorize), -2 cancelled by the user.
     */
    public static Intent authResult(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return send(resp, ".wxapi.WXEntryActivity", "weixin://sendresp?state=" + state);
    }

    private static Intent send(BaseResp resp, String entry, String content) {
        final Intent[] sent = new Intent[1];
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", TOKEN);
        MMessageActV2.Args args = new MMessageActV2.Args();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        args.targetPkgName = app;
        args.targetClassName = app + entry;
        args.bundle = bundle;
        args.content = content;
        args.launchMode = 1; // started directly (2: through a PendingIntent)
        MMessageActV2.send(weChat, args);
        return sent[0];
    }
}
