package com.talvalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.pm.PackageManager;

import com.talvalio.common.config.ServerConfig;
import com.talvalio.common.manager.AppManager;
import com.talvalio.ui.activity.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayStub;

/**
 * Does the host's part for a run of the app under Robolectric: the gateway stand-in on this machine
 * (the app's own test-server setting points at it), and the system's part of starting the screens
 * that the app asks for. Prints each screen it reaches: the activity's name and the texts it shows.
 */
public class AppHost {

    /** The app's test server, http://testapp.server.example:29080/appgw, is this machine (stubs/hosts). */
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
        ServerConfig.isSetted = true;
        ServerConfig.serverUrl = "";
        return new GatewayStub().start(GATEWAY_PORT);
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

    /**
     * The app's first start from the launcher through the welcome pages (privacy agreed, the
     * permission intro confirmed and allowed, the device activated, the pages to "start"); the process
     * then ends.
     */
    public void firstStart() throws Exception {
        Activity welcome = launch();
        if (welcome instanceof com.talvalio.ui.activity.WelcomeActivity) {
            click(welcome.findViewById(com.talvalio.R.id.tv_confirmPrivacyPolicy));
            click(welcome.findViewById(com.talvalio.R.id.tv_confirmNeedPermission));
            allowPermissions(welcome);
            waitFor(() -> com.talvalio.model.manager.UserManager.isActivated(), 20);
            allowPermissions(welcome);
            android.support.v4.view.ViewPager pages = welcome.findViewById(com.talvalio.R.id.vp_welcome);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            idle();
            click(findShown(pages, com.talvalio.R.id.btn_start));
        }
        endProcess();
    }

    /**
     * The account's user signs in on this device, stored as the app stores a login: the account id, a
     * level-2 token that the gateway stand-in issued for the device, the user's profile.
     */
    public void signIn(String accountId) {
        stubs.GatewayState.Account account = gateway.state().account(accountId);
        com.talvalio.model.manager.UserManager.setAccountId(accountId);
        com.talvalio.model.User user = com.talvalio.model.manager.UserManager.getUser();
        stubs.GatewayState.Token token = gateway.state().issueToken(accountId, user.getDeviceId(), stubs.GatewayState.LEVEL_NORMAL);
        com.talvalio.model.manager.UserManager.setToken(token.token, com.talvalio.model.manager.UserManager.USER_LEVEL_NORMAL);
        user.setName(account.nickname);
        user.setPhone(account.phoneNumber);
        user.setSex(account.sex);
        user.setBirthday(account.birthday);
        user.setLocation(account.city);
        user.setImage(account.headImgUrl);
        com.talvalio.model.manager.UserManager.saveUser(user);
    }

    /**
     * firstStart(), signIn(accountId), then the app starts again from the launcher; returns
     * MainActivity once the splash has gone.
     */
    public Activity launchSignedIn(String accountId) throws Exception {
        firstStart();
        signIn(accountId);
        return launchAgain();
    }

    /** A later start from the launcher; returns MainActivity once the splash has gone. */
    public Activity launchAgain() throws Exception {
        launch();
        Activity main = screens.get(1).get();
        Activity splash = screens.get(screens.size() - 1).get();
        waitFor(splash::isFinishing, 20);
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

    /** The system's part when a screen started for a result finishes: its result goes to the caller. */
    public void returnTo(Activity caller, Activity finished) {
        ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        idle();
    }

    /** The text the latest toast shows (the app's toasts carry their own view), or null. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        StringBuilder out = new StringBuilder();
        collectTexts(toast.getView(), out);
        return out.length() == 0 ? "" : out.substring(3);
    }

    /**
     * A user's swipe that opens a recyclerview-swipe row's right menu (and the frame drawn after it),
     * then a tap on the menu item showing this label.
     */
    public void tapSwipeMenu(View row, String label) {
        com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout layout = (com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout) row;
        layout.smoothOpenRightMenu(0);
        layout.computeScroll();
        View item = findText(layout, label);
        if (item == null) {
            throw new IllegalStateException("no menu item " + label);
        }
        click((View) item.getParent());
    }

    /** The first shown TextView under root with this text, or null. */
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
}
