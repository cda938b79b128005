package com.talvalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalio.R;
import com.talvalio.common.config.ServerConfig;
import com.talvalio.common.manager.AppManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.User;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.activity.WelcomeActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.GatewayState;
import stubs.GatewayStub;
import stubs.Json;

/**
 * Does the host's part for a run of the app under Robolectric: the gateway stand-in on this machine
 * (the app's own test-server setting points at it), and the system's part of starting the screens
 * that the app asks for. Prints each screen it reaches: the activity's name and the texts it shows.
 */
public class AppHost {

    /** The app's test server host, testapp.server.example, is this machine (stubs/hosts). */
    public static final String GATEWAY_HOST = "testapp.server.example";
    /** The port the stand-in's seed names in the URLs it hands out (stubs/data/gateway.json). */
    public static final int GATEWAY_PORT = 29080;

    public final GatewayStub gateway;
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public boolean print = true;
    private ShadowActivity.PermissionsRequest answered;

    /** Call before the app starts (a test's @BeforeClass): the setting must be in place when the app reads it. */
    public static GatewayStub startGateway() throws Exception {
        // the runtime's own last handler, which the app's crash handler hands on to: it reports the crash
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("CRASH in " + thread.getName());
            e.printStackTrace(System.out);
        });
        GatewayStub gateway = new GatewayStub().start(GATEWAY_PORT);
        ServerConfig.isSetted = true;
        ServerConfig.serverUrl = "http://" + GATEWAY_HOST + ":" + gateway.getPort() + GatewayStub.BASE_PATH;
        return gateway;
    }

    public AppHost(GatewayStub gateway) {
        this.gateway = gateway;
    }

    /** The launcher's tap: LaunchActivity with MAIN/LAUNCHER, then every screen it starts in turn. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        return start(intent);
    }

    /** Starts the screen of this intent, then the ones it starts, as the system would; returns the last one. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Activity last = null;
        for (int started = 0; intent != null && started < 12; started++) {
            Class<? extends Activity> type;
            try {
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no screen for " + intent, e);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller);
            last = controller.get();
            idle();
            if (print) {
                System.out.println(describe(last));
            }
            intent = nextStarted();
        }
        return last;
    }

    /** The next screen any started activity asked for, or null. */
    public Intent nextStarted() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Intent next = shadowOf(screens.get(i).get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** Lets about two seconds of the device's time pass: the main thread runs what falls due, background work goes on. */
    public static void idle() {
        pass(2000);
    }

    /** Lets this much of the device's time pass, in steps of 100 ms, giving background threads real time between. */
    public static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Lets the device's time pass until the condition holds (at most the given seconds of it); true if it held. */
    public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.call()) {
                return true;
            }
            pass(100);
        }
        return condition.call();
    }

    /** A user's tap. */
    public void click(View view) {
        view.performClick();
        idle();
    }

    /** The system's permission dialog, answered "allow" for whatever the activity asked; true if it asked. */
    public boolean allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return true;
    }

    /** The screens started so far, by class name, in order. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            names.add(screen.get().getClass().getSimpleName());
        }
        return names;
    }

    /** The process ends: every screen goes away and the app's in-process state with it. */
    public void endProcess() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        AppManager.onAppExit();
    }

    /** The first shown view with this id under root (pages of a pager each hold their own), or null. */
    public static View findShown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's name and the texts it shows. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? ", finished" : "") + "]");
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- first start, services

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStartId;

    /**
     * Runs the services the app started (startService), as the system would: one instance per service
     * class, created once, then onStartCommand for each start. Returns how many starts it handled.
     */
    @SuppressWarnings("unchecked")
    public int serve() {
        int handled = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service for " + intent, e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++serviceStartId);
            handled++;
        }
        return handled;
    }

    /** Lets the device's time pass until the condition holds, running the services the app starts meanwhile. */
    public boolean waitServing(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            serve();
            if (condition.call()) {
                return true;
            }
            pass(100);
        }
        serve();
        return condition.call();
    }

    /**
     * The first start with the services it asks for, then the next start from the launcher with its
     * services: returns MainActivity.
     */
    public Activity startToMain() throws Exception {
        walkIntro();
        startServices();
        endProcess();
        Activity main = launchAgain();
        startServices();
        return main;
    }

    /** The system's part for services: starts each service the app asked for (onCreate, onStartCommand). */
    public void startServices() {
        serve();
        idle();
    }

    /** Starts the screen that the app asked for last (e.g. after a tap), following the ones it starts. */
    public Activity followStarted() {
        Intent next = nextStarted();
        return next == null ? null : start(next);
    }

    /** The texts of the dialog shown last, or null when none is showing. */
    public static String shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        StringBuilder out = new StringBuilder("[dialog]");
        collectTexts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static long lastTap;

    /**
     * A user's tap at a user's pace: at least half a second of real time after the previous one (the
     * app's double-tap guards read the real clock and drop a tap that follows another within 400 ms).
     */
    public void tap(View view) throws InterruptedException {
        long wait = lastTap + 500 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        lastTap = System.currentTimeMillis();
        click(view);
    }

    /** startGateway, waiting (up to ten minutes) while another run on this machine holds the test server's port. */
    public static GatewayStub startGatewayWhenFree() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return startGateway();
            } catch (java.net.BindException busy) {
                if (i >= 1200) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The view with this id in the dialog shown last (null when no dialog shows or it has none). */
    public static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView().findViewById(id);
    }

    /** The system hands a finished screen's result (its setResult) to the screen that started it with this request code. */
    public void returnResult(Activity parent, int requestCode, Activity child) {
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The texts of the toasts shown so far, in order (a plain toast's text, or the texts of a toast's own view). */
    public static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() == null) {
                out.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(t), "text")));
            } else {
                StringBuilder texts = new StringBuilder();
                collectTexts(t.getView(), texts);
                out.add(texts.length() > 3 ? texts.substring(3) : "");
            }
        }
        return out;
    }

    /**
     * Logs the account in as the app stores a login (UserNetManager.login): the account id, a token of a
     * registered user that the gateway issued for this device, and the profile as the gateway holds it.
     * Returns the token.
     */
    public String logIn(String accountId) {
        User user = UserManager.getUser();
        GatewayState.Account account = gateway.state().account(accountId);
        String token = gateway.state().issueToken(accountId, user.getDeviceId(), GatewayState.LEVEL_NORMAL).token;
        user.setAccountId(accountId);
        user.setName(account.nickname);
        user.setPhone(account.phoneNumber);
        user.setSex(account.sex);
        user.setBirthday(account.birthday);
        user.setLocation(account.city);
        user.setComment(account.comment);
        user.setImage(account.headImgUrl);
        user.setHasPassword(account.password == null || account.password.isEmpty() ? "0" : "1");
        UserManager.saveUser(user);
        UserManager.setToken(token, UserManager.USER_LEVEL_NORMAL);
        return token;
    }

    /**
     * The system hands a finished screen's result (its result code and data) to the screen that started
     * it with this request intent, as onActivityResult.
     */
    public void returnResult(Activity finished, Intent request, Activity caller) {
        ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(request, result.getResultCode(), result.getResultIntent());
        idle();
    }

    /**
     * Starts every screen asked for so far and not yet started (e.g. the pair a receiver starts from
     * the application), in the order they were asked for; returns the last, the one on top.
     */
    public Activity startAllAsked() {
        List<Intent> asked = new ArrayList<>();
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            asked.add(0, next);
        }
        Activity last = null;
        for (Intent intent : asked) {
            last = start(intent);
        }
        return last;
    }

    /** A user's tap on a shown text: the nearest view that handles taps, the text or a view around it. */
    public void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new IllegalStateException("no shown text \"" + text + "\"");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The first shown TextView under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text the latest toast shows (a custom toast's view's texts), or null when none was shown. */
    public static String latestToast() {
        List<String> shown = toasts();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /**
     * The app's first start from the launcher through the welcome pages (privacy agreed, the
     * permission intro confirmed and allowed, the device activated, the pages to "start"); the process
     * then ends.
     */
    public void firstStart() throws Exception {
        walkIntro();
        endProcess();
    }

    /** The user's part of the first start: the intro from the launcher to "start". */
    private void walkIntro() throws Exception {
        Activity welcome = launch();
        if (welcome instanceof WelcomeActivity) {
            click(welcome.findViewById(R.id.tv_confirmPrivacyPolicy));
            click(welcome.findViewById(R.id.tv_confirmNeedPermission));
            allowPermissions(welcome);
            if (!waitFor(() -> UserManager.isActivated(), 20)) {
                throw new IllegalStateException("the device was not activated");
            }
            allowPermissions(welcome);
            ViewPager pages = welcome.findViewById(R.id.vp_welcome);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            idle();
            click(findShown(pages, R.id.btn_start));
        }
    }

    /**
     * firstStart(), logIn(accountId), then the app starts again from the launcher; returns MainActivity.
     */
    public Activity launchSignedIn(String accountId) throws Exception {
        firstStart();
        logIn(accountId);
        return launchAgain();
    }

    /** A later start from the launcher: returns MainActivity once the splash has gone. */
    public Activity launchAgain() throws Exception {
        launch();
        Activity main = null;
        for (ActivityController<? extends Activity> screen : screens) {
            Activity activity = screen.get();
            if (activity instanceof MainActivity) {
                main = activity;
            } else if (activity instanceof SplashActivity) {
                waitFor(activity::isFinishing, 20);
            }
        }
        return main;
    }

    /** The screen of this type that was started last, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T screen(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i).get())) {
                return (T) screens.get(i).get();
            }
        }
        return null;
    }

    /**
     * A user's swipe that opens a recyclerview-swipe row's right menu (and the frame drawn after it),
     * then a tap on the menu item showing this label.
     */
    public void tapSwipeMenu(View row, String label) {
        SwipeMenuLayout layout = (SwipeMenuLayout) row;
        layout.smoothOpenRightMenu(0);
        layout.computeScroll();
        View item = findText(layout, label);
        if (item == null) {
            throw new IllegalStateException("no menu item " + label);
        }
        click((View) item.getParent());
    }

    /**
     * The gateway's settings list stored as LoadAppSettingTask stores appService.getSettings (the picture
     * server's address and account, the hot line, the H5 pages), for a test that starts past the settings load.
     */
    public void storeSettings() {
        Map<String, Object> settings = gateway.state().settings;
        List<AppBaseSetting> list = new ArrayList<>();
        for (Object o : Json.list(settings.get("settingList"))) {
            Map<String, Object> item = Json.map(o);
            AppBaseSetting setting = new AppBaseSetting();
            setting.setModelName(Json.str(item.get("modelName")));
            setting.setModelValue(Json.str(item.get("modelValue")));
            setting.setUmengEvent(Json.str(item.get("umengEvent")));
            setting.setUpdateTime(Json.str(settings.get("updateTime")));
            list.add(setting);
        }
        if (!AppBaseSettingManager.resetAppBaseSetting(list)) {
            throw new IllegalStateException("settings not stored");
        }
    }
}
