/*
 * Drives the app under Robolectric as a scripted device and records what it shows. start() brings
 * up two local servers, resets process-wide lifecycle state, creates two content providers, wires
 * the permission bridge and launches the launcher activity. Each public action does its work and
 * then calls pump(), which idles the main looper and repeats collect() until things go quiet.
 * collect() turns what the app asked Android for into real objects: services are built and
 * started, and in-app activities are pushed onto the Screen stack. Activities outside the app
 * become Outside entries that keep the app paused until back, grant or deny. collect() also prints
 * new toasts, dialogs, speech, notifications and overlay windows into the shared lines list, which
 * play() and run() extend with each calls-file line and with the front screen's texts.
 */
package com.zenvirix.start;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.blankj.utilcode.util.UtilsFileProvider;

import cn.jpush.android.api.JPushSender;

import com.amap.api.location.AMapLocationClient;

import com.facebook.react.JSBridge;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.dispatch.DispatchServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the application from the manifest, the
 * lifecycle process provider, the launcher activity; after every action the main looper is idled,
 * background threads get a moment, and each service and activity the app started is built, each
 * new toast and dialog printed, and after a calls-file line the front screen's texts when they
 * changed. JS is played by the React Native stand-in's JSBridge.
 */
public class AppLauncher {

    /**
     * Port handed to BackendServer.start; if start throws IOException, startServers prints it and
     * the backend field stays null.
     */
    public static final int BACKEND_PORT = 18080;
    public static final int DISPATCH_PORT = 18081;
    /**
     * Data file path passed to BackendServer.start along with the port.
     */
    public static final String BACKEND_SEED = "stubs/backend/orders.json";

    /** 一个在栈里的页面及其生命周期状态 */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Both flags start true because a Screen is only built around setup(), which has already
         * created, started and resumed the activity; pauseStop and resumeTop keep them in step
         * afterwards.
         */
        boolean started = true;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        /**
         * Always the controller's one instance, so identity comparisons with topActivity() and
         * stack entries hold.
         */
        Activity activity() {
            return controller.get();
        }
    }

    /** 应用外的页面（设置、浏览器、拨号），及发起它的页面和请求码 */
    private static class Outside {
        final Intent intent;
        /**
         * Null when the stack was empty at the moment of the start; comeBack only touches it when
         * requestCode is 0 or more, which startActivity only sets with a non-null top.
         */
        final Activity requester;
        /**
         * -1 when the activity was not started for a result; comeBack then delivers no
         * onActivityResult.
         */
        final int requestCode;
        /** 系统的权限对话框：答复走 onRequestPermissionsResult，下面的页面只暂停 */
        final boolean permissionDialog;

        Outside(Intent intent, Activity requester, int requestCode) {
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
            // Decided once from the intent action; it picks between only pausing or also stopping
            // the app beneath, and between the two messages comeBack prints.
            this.permissionDialog = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
        }
    }

    private final Application application;
    private final ShadowApplication shadowApplication;
    private final JSBridge bridge;
    /**
     * Last element is the front screen; collect, finish and the reuse path in startActivity add
     * and remove entries.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Non-empty means the app sits behind an outside screen, so finish and comeBack hold back
     * resumeTop until it empties.
     */
    private final List<Outside> outside = new ArrayList<>();
    /**
     * One controller per service class; insertion order makes stop() destroy services in the order
     * they first started.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Every printed line plus each bridge message text; copy-on-write lets callers of lines()
     * iterate it while new lines are appended.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private final List<String> dialogs = new ArrayList<>();
    /**
     * The bind intent registered in bindPermissionBridge; startService recognises it with
     * filterEquals and skips building that service again.
     */
    private Intent bridgeBind;
    private BackendServer backend;
    private DispatchServer dispatch;
    /**
     * Overlay views found on the previous collect; each collect replaces it whole after printing
     * the differences.
     */
    private List<View> windows = new ArrayList<>();
    /**
     * Index into Robolectric's shown-toast list: entries before it were already printed, so each
     * collect prints only the tail.
     */
    private int toastsSeen;
    private int dialogsSeen;
    private int spokenSeen;
    /**
     * Identity hash codes of notifications already printed, so a notification that stays posted is
     * reported once.
     */
    private final List<Integer> notified = new ArrayList<>();
    /** 渲染过的视图管理器视图，新的在后 */
    private final List<View> rendered = new ArrayList<>();
    /**
     * Index into bridge.messages(); messages from it on are copied into lines on the next collect.
     */
    private int messagesSeen;
    /**
     * Increases before each startCommand, so the first start id is 1.
     */
    private int startId;
    /**
     * Last front-screen text printed by run; a new line is printed only when the text differs, and
     * an empty stack gives "".
     */
    private String screenShown = "";

    private AppLauncher() {
        // Needs Robolectric's application, so an AppLauncher can only be built while a Robolectric
        // test is running.
        application = RuntimeEnvironment.getApplication();
        shadowApplication = shadowOf(application);
        bridge = JSBridge.of(application);
    }

    /** The stand-in servers, the process lifecycle provider, the launcher activity. */
    public static AppLauncher start() {
        AppLauncher app = new AppLauncher();
        // Servers first, so anything the app sends while the launcher starts already finds them
        // listening.
        app.startServers();
        app.launch();
        return app;
    }

    private void startServers() {
        // Failures are printed, not thrown: the launch goes on, backend() or dispatch() return
        // null, and stop() skips the missing server.
        try {
            backend = BackendServer.start(BACKEND_PORT, BACKEND_SEED);
        } catch (IOException e) {
            print("backend stand-in not available: " + e);
        }
        try {
            dispatch = DispatchServer.start(DISPATCH_PORT);
        } catch (IOException e) {
            print("dispatch stand-in not available: " + e);
        }
    }

    private void launch() {
        print("application " + application.getClass().getSimpleName());
        // 和真机一样，本进程的 uid 属于本应用（Environment.isExternalStorageManager 等要查）
        shadowOf(application.getPackageManager()).setPackagesForUid(android.os.Process.myUid(),
                application.getPackageName());
        // 进程名默认是包名
        if (application.getApplicationInfo().processName == null) {
            application.getApplicationInfo().processName = application.getPackageName();
        }
        // 外部存储（/storage/emulated/0）；和新装的应用一样，没有所有文件访问权限
        ShadowEnvironment.addExternalDir("emulated-0");
        // 和每台设备一样有 ANDROID_ID
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        // All-files access starts at MODE_DEFAULT; setGranted later moves it to MODE_ALLOWED or
        // MODE_ERRORED.
        setAppOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_DEFAULT);
        // Reset before the lifecycle provider runs, so observers attached during its creation land
        // in the fresh registry.
        resetProcessLifecycle();
        // setupContentProvider creates the provider and calls its onCreate.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        // Wired before the launcher starts, so a permission request made while it is created
        // already finds the binding.
        bindPermissionBridge();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        // Launch intents name their component, so the class is loaded by name instead of resolved.
        startInApp(intent, activityClass(intent.getComponent().getClassName()));
        // Builds whatever the launcher started during create, so start() returns with those
        // screens and services in place.
        pump();
    }

    /**
     * ProcessLifecycleOwner is a static singleton that outlives Robolectric's application between
     * tests: give it a fresh registry and counters, as a new process would have.
     */
    private static void resetProcessLifecycle() {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // Field names are the library's private ones, read by reflection; zero counters with both
        // sent flags true describe a process where no activity has started yet, so the first
        // activity start dispatches ON_START again.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        // A new registry drops observers left by a previous test; state() counts the observers in
        // this one.
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
    }

    /**
     * AndPermission binds its BridgeService (by action) and has it start BridgeActivity; Robolectric
     * binds nothing by itself, so the service's binder is registered for that intent.
     */
    private void bindPermissionBridge() {
        // setPackage makes this intent carry the app's package, and filterEquals in startService
        // compares that too.
        Intent bind = new Intent(AndPermission.bridgeAction(application, null));
        bind.setPackage(application.getPackageName());
        bridgeBind = bind;
        // Built directly, not through collect, so it is not in the services map and stop() never
        // destroys it.
        BridgeService service = Robolectric.buildService(BridgeService.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        // Robolectric hands this binder to any bindService made with an intent equal to this one.
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(application, BridgeService.class), binder);
    }

    // ---------------------------------------------------------------- actions

    /** A JS call of a @ReactMethod; the reply fills in when the promise / callback answers. */
    public JSBridge.Reply call(String module, String method, String jsonArgs) {
        // The reply is returned even if still unanswered; it can fill in during this pump or in a
        // later waitUntil.
        JSBridge.Reply reply = bridge.call(module, method, jsonArgs);
        pump();
        return reply;
    }

    public View render(String viewManager) {
        View view = bridge.render(viewManager);
        // Newest last; find walks the list from the end, so a newer view wins over an older one
        // with the same text.
        rendered.add(view);
        pump();
        return view;
    }

    public void drop(String viewManager) {
        bridge.drop(viewManager);
        // Keeps only rendered views that still have a parent; a view that bridge.drop detached
        // leaves the list.
        rendered.removeIf(view -> view.getParent() == null);
        pump();
    }

    /** A push custom message whose extras (CustomMessage.extra) are this JSON. */
    public void push(String extrasJson) {
        // Title and message are empty strings; only the extras carry content.
        JPushSender.sendCustomMessage(application, "", "", extrasJson);
        pump();
    }

    public void grant(String... permissions) {
        // requested() expands the names; with none given, the pending request's own permissions
        // are taken.
        for (String permission : requested(permissions)) {
            setGranted(permission, true);
        }
        // The answer then reports the grant state of every requested permission, not just the ones
        // named here.
        answer();
    }

    public void deny(String... permissions) {
        for (String permission : requested(permissions)) {
            setGranted(permission, false);
        }
        answer();
    }

    private List<String> requested(String... permissions) {
        List<String> list = new ArrayList<>();
        // Names are taken from the pending request only when none were given; with no pending
        // request the list stays empty and answer() only closes outside screens.
        if (permissions.length == 0) {
            ShadowActivity.PermissionsRequest request = pendingRequest();
            if (request != null) {
                list.addAll(Arrays.asList(request.requestedPermissions));
            }
        }
        for (String permission : permissions) {
            // A name without a dot gets the platform prefix: "CAMERA" becomes
            // "android.permission.CAMERA", while "com.example.PERM" is kept as written.
            list.add(permission.contains(".") ? permission : "android.permission." + permission);
        }
        return list;
    }

    private void setGranted(String permission, boolean granted) {
        if (granted) {
            // The runtime grant state is set first; the special cases below also change the
            // setting the app actually checks for those permissions.
            shadowApplication.grantPermissions(permission);
        } else {
            shadowApplication.denyPermissions(permission);
        }
        // 这几项在系统设置里打开，不是运行时权限
        if (permission.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // All-files access is an app op, so the grant moves the op as well.
            setAppOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        } else if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
            ShadowSettings.setCanDrawOverlays(granted);
        } else if (permission.equals("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
            PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            shadowOf(powerManager).setIgnoringBatteryOptimizations(application.getPackageName(), granted);
        }
        print((granted ? "granted " : "denied ") + permission);
    }

    private void setAppOp(String op, int mode) {
        AppOpsManager appOps = (AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is keyed by the app's uid and package, matching what the app checks about
        // itself.
        shadowOf(appOps).setMode(op, application.getApplicationInfo().uid, application.getPackageName(), mode);
    }

    /** The permission request BridgeActivity made and nobody answered yet. */
    private ShadowActivity.PermissionsRequest pendingRequest() {
        // Searches from the front down and stops at the first BridgeActivity that is not
        // finishing.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).activity();
            if (activity instanceof BridgeActivity && !activity.isFinishing()) {
                return shadowOf(activity).getLastRequestedPermission();
            }
        }
        return null;
    }

    /** Answers a pending permission request with the grant state, and comes back from settings. */
    private void answer() {
        // Every non-finishing BridgeActivity on the stack that has a recorded request is answered,
        // front first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).activity();
            ShadowActivity.PermissionsRequest request = activity instanceof BridgeActivity && !activity.isFinishing()
                    ? shadowOf(activity).getLastRequestedPermission() : null;
            if (request != null) {
                String[] permissions = request.requestedPermissions;
                int[] results = new int[permissions.length];
                for (int j = 0; j < permissions.length; j++) {
                    // Results come from the current grant state: for a request of CAMERA and
                    // RECORD_AUDIO where only CAMERA was granted, results are [0, -1] (granted,
                    // denied).
                    results[j] = application.checkSelfPermission(permissions[j]);
                }
                print("permission answer " + Arrays.toString(permissions) + " " + Arrays.toString(results));
                // Called directly on the activity, as the system would deliver the dialog's
                // answer.
                activity.onRequestPermissionsResult(request.requestCode, permissions, results);
            }
        }
        // Then every outside screen is closed, newest first; the last one resumes the front
        // activity.
        while (!outside.isEmpty()) {
            comeBack();
        }
        pump();
    }

    /** Back from an outside screen, or the front activity's back. */
    public void back() {
        // An outside screen in front takes the back press first; the app's own activities only see
        // it when none are left.
        if (!outside.isEmpty()) {
            comeBack();
        } else {
            Activity top = topActivity();
            if (top != null) {
                // If this finishes the activity, the pump below finds it finishing and destroys
                // it.
                top.onBackPressed();
            }
        }
        pump();
    }

    private void comeBack() {
        // Newest outside screen goes first; the app resumes only once no outside screen is left.
        Outside last = outside.remove(outside.size() - 1);
        print(last.permissionDialog ? "permission dialog closed" : "back from " + describe(last.intent));
        if (outside.isEmpty()) {
            resumeTop();
        }
        // Only starts made for a result and not for a permission dialog get RESULT_CANCELED, and
        // only if the requester is still alive.
        if (last.requestCode >= 0 && !last.permissionDialog && !last.requester.isFinishing()) {
            shadowOf(last.requester).callOnActivityResult(last.requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /** The app leaves the screen: front activity paused and stopped, a second passes. */
    public void background() {
        // Only the front screen is paused and stopped; screens beneath it are already stopped by
        // startInApp.
        Screen top = top();
        if (top != null) {
            pauseStop(top, true);
        }
        print("app in background");
        // Advances the looper clock one second as well as real time, so timers the app set while
        // stopping can fire.
        waitSeconds(1);
    }

    public void foreground() {
        print("app in foreground");
        // Outside screens are not cleared: the front activity is resumed even if one is still
        // listed.
        resumeTop();
        pump();
    }

    /**
     * performClick on the view with this id name; when the word is no id name, on the shown view
     * whose text it is (or the clickable view that holds it), as a tap on that text would.
     */
    public void click(String word) {
        View view = find(word);
        // Not an id name, so find matched by text; climb to the nearest clickable ancestor,
        // stopping at the root if none is clickable.
        if (application.getResources().getIdentifier(word, "id", application.getPackageName()) == 0) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
        }
        view.performClick();
        pump();
    }

    /**
     * A finger goes down on the view (found as click finds it), moves by dx, dy pixels in a few
     * steps and lifts. The move is centred on the view, its start kept a tenth of the view's size
     * inside its edges (a long slide to the right starts near the left end).
     */
    public void drag(String word, float dx, float dy) {
        View view = find(word);
        // Start x centred so the whole move spans the view: width 200, dx 300 gives 100 - 150 =
        // -50, clamped to 20, and the finger ends at 320.
        float x = inside(view.getWidth() / 2f - dx / 2, view.getWidth());
        float y = inside(view.getHeight() / 2f - dy / 2, view.getHeight());
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart, each a fifth further along; the fifth reaches the end point,
        // then the lift comes at 120 ms.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x + dx * i / 5, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        pump();
    }

    private static float inside(float position, int size) {
        // Clamps to between a tenth and nine tenths of the size; a size of 0 gives 0.
        return Math.max(size / 10f, Math.min(size * 9 / 10f, position));
    }

    /**
     * The view with this id name, else the shown view with this text: in the front dialog, then
     * the front activity, then the rendered view managers' views (newest first).
     */
    private View find(String word) {
        // 0 when the word is not an id name in the app's package; the search then matches by text.
        int id = application.getResources().getIdentifier(word, "id", application.getPackageName());
        List<View> roots = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest dialog first, and only ones still showing with a window.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null) {
                roots.add(shown.get(i).getWindow().getDecorView());
            }
        }
        if (topActivity() != null) {
            roots.add(topActivity().getWindow().getDecorView());
        }
        for (int i = rendered.size() - 1; i >= 0; i--) {
            roots.add(rendered.get(i));
        }
        for (View root : roots) {
            // Id search ignores visibility; text search skips anything not visible.
            View view = id != 0 ? root.findViewById(id) : withText(root, word);
            if (view != null) {
                return view;
            }
        }
        // Thrown when no root holds the view, so click and drag fail on the calls-file line that
        // named it.
        throw new IllegalStateException("no view " + word + " on screen");
    }

    /**
     * Exact match on the whole text, depth first in layout order; a GONE or INVISIBLE view hides
     * its whole subtree.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clock and real time advance together, in 100 ms steps. */
    public void waitSeconds(double seconds) {
        // A condition that is never true makes waitUntil run every step.
        waitUntil(() -> false, seconds);
    }

    public boolean waitUntil(BooleanSupplier condition, double maxSeconds) {
        // 100 ms per step: 2.5 seconds gives 25 steps, while 0.04 rounds to 0 steps and only
        // pumps.
        long steps = Math.round(maxSeconds * 10);
        for (long i = 0; i < steps; i++) {
            // Checked before each step, so a condition already true returns at once without
            // advancing time.
            if (condition.getAsBoolean()) {
                return true;
            }
            // Looper clock and real time move together, so both posted delays and background
            // threads get their 100 ms.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            sleep(100);
            collect();
        }
        // After the last step, one pump and a final check; a condition that became true during
        // that pump still returns true.
        pump();
        return condition.getAsBoolean();
    }

    /** Idles the main looper and lets background threads run until things are quiet a moment. */
    public void pump() {
        // Ends after four quiet rounds in a row (at least 100 ms of sleep) or after three seconds
        // of real time, whichever comes first.
        long end = System.nanoTime() + 3_000_000_000L;
        int quiet = 0;
        while (quiet < 4 && System.nanoTime() < end) {
            // Runs main-looper tasks due now without moving the clock; a change in collect resets
            // the quiet count because it may post more work.
            ShadowLooper.idleMainLooper();
            if (collect()) {
                quiet = 0;
            } else {
                quiet++;
                sleep(25);
            }
        }
    }

    // ---------------------------------------------------------------- calls file

    public void play(String callsFile) {
        List<String> file;
        try {
            // All lines are read before any is run; a read failure is rethrown naming the file.
            file = Files.readAllLines(Paths.get(callsFile), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read calls file " + callsFile, e);
        }
        print("calls " + callsFile);
        for (String line : file) {
            // An exception on one line stops the rest of the file.
            run(line);
        }
    }

    /** 打印启动（initAllSDK）留下的状态：地图隐私、崩溃上报、推送、AppService 与轮询任务、微信、进程生命周期观察者 */
    public void state() {
        // Local variable shadows the field but holds the same Robolectric application.
        Application application = RuntimeEnvironment.getApplication();
        print("state map privacy agreed " + com.amap.api.maps.MapsInitializer.isPrivacyAgreed());
        print("state crash report inited " + (com.tencent.bugly.crashreport.CrashReport.getContext() != null));
        print("state push collection " + cn.jiguang.api.utils.JCollectionAuth.getAuth(application)
                + ", registration id " + application.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE)
                .getString("registration_id", null));
        com.zenvirix.AppService service = com.zenvirix.AppService.instance;
        if (service == null) {
            print("state AppService not created");
        } else {
            StringBuilder tasks = new StringBuilder();
            // Suffixes of the polling task fields; a non-null field counts as built.
            for (String task : new String[]{"1S", "3S", "15S", "30S", "20Min"}) {
                if (ReflectionHelpers.getField(service, "pollingOrderTask" + task) != null) {
                    tasks.append(' ').append(task);
                }
            }
            print("state AppService created, polling tasks built:" + tasks + ", running " + service.isOpenTask);
        }
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        print("state WeChat api " + (com.zenvirix.MainActivity.api != null ? "registered" : "none")
                + ", refresh receivers " + shadowOf(application).getReceiversForIntent(refresh).size());
        print("state process lifecycle observers "
                + ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    /** 设备给出一个 GPS 定位（GPS 打开）；给了地址（和区域编码）时，设备的 Geocoder 以它答复这个位置 */
    public void location(double lat, double lng, String address, String adCode) {
        List<Address> addresses = new ArrayList<>();
        // Without an address the geocoder is given an empty list, so a lookup for this position
        // finds nothing.
        if (address != null) {
            Address found = new Address(Locale.CHINA);
            found.setLatitude(lat);
            found.setLongitude(lng);
            found.setAddressLine(0, address);
            Bundle extras = new Bundle();
            // adcode is null when the calls line gave only an address.
            extras.putString("adcode", adCode);
            found.setExtras(extras);
            addresses.add(found);
        }
        shadowOf(AMapLocationClient.getGeocoder(application)).setFromLocation(addresses);
        android.location.LocationManager manager = (android.location.LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first so the simulated fix reaches listeners on that provider.
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current wall clock and elapsed time, so the fix reads as fresh.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        pump();
    }

    /** 设备连上 BSSID 为此的 WiFi */
    public void wifi(String bssid) {
        // No pump follows: the app sees the new WiFi only when it next asks the WifiManager.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        print("wifi connected " + bssid);
    }

    /** One calls-file line. */
    public void run(String line) {
        // Blank lines and lines starting with # are skipped without printing.
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        print("> " + text);
        int space = text.indexOf(' ');
        // Head is the text up to the first space; "drag slider 300 0" gives head "drag" and words
        // [slider, 300, 0].
        String head = space < 0 ? text : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1).trim();
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (head) {
            case "render":
                // render, drop, push and click take the whole remainder, spaces included, so texts
                // with spaces work.
                render(rest);
                break;
            case "drop":
                drop(rest);
                break;
            case "push":
                push(rest);
                break;
            case "grant":
                grant(words);
                break;
            case "deny":
                deny(words);
                break;
            case "wait":
                waitSeconds(Double.parseDouble(rest));
                break;
            case "back":
                back();
                break;
            case "background":
                background();
                break;
            case "foreground":
                foreground();
                break;
            case "click":
                click(rest);
                break;
            case "drag":
                // Fewer than three words throws ArrayIndexOutOfBoundsException.
                drag(words[0], Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "wifi":
                wifi(rest);
                break;
            case "state":
                state();
                break;
            case "location":
                // Words are split on whitespace, so the address must be one word to arrive whole;
                // the adcode is the fourth word.
                location(Double.parseDouble(words[0]), Double.parseDouble(words[1]),
                        words.length > 2 ? words[2] : null, words.length > 3 ? words[3] : null);
                break;
            default:
                // "Orders.list [1]" becomes call("Orders", "list", "[1]"); a head with no dot or a
                // leading dot is rejected.
                int dot = head.indexOf('.');
                if (dot <= 0) {
                    throw new IllegalArgumentException("unknown action: " + text);
                }
                // No arguments become the empty JSON array.
                call(head.substring(0, dot), head.substring(dot + 1), rest.isEmpty() ? "[]" : rest);
        }
        // 前台页面上的文字变了就打印，像司机看到的那样
        Activity top = topActivity();
        // Class name plus visible texts joined by " / ", for example "MainActivity: Orders /
        // Refresh".
        String shown = top == null ? "" : top.getClass().getSimpleName() + ": "
                + String.join(" / ", texts(top.getWindow().getDecorView(), new ArrayList<>()));
        if (!shown.equals(screenShown)) {
            screenShown = shown;
            print("screen " + shown);
        }
    }

    // ---------------------------------------------------------------- what the app started

    /** Builds what the app started since the last look and prints what is new; true if anything was. */
    private boolean collect() {
        // Fixed order each round: services started, stopped, self-stopped, then activities started
        // and finished, then toasts, dialogs, speech, notifications, windows and bridge messages.
        boolean changed = false;
        Intent intent;
        // Each getNext call consumes the queue entry, so an intent is handled once.
        while ((intent = shadowApplication.getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        while ((intent = shadowApplication.getNextStoppedService()) != null) {
            // A stop without a component gives null, which stopService ignores.
            stopService(intent.getComponent() == null ? null : intent.getComponent().getClassName());
            changed = true;
        }
        // Copied because stopService removes from the map during the loop.
        for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
            ShadowService shadow = Shadow.extract(controller.get());
            if (shadow.isStoppedBySelf()) {
                stopService(controller.get().getClass().getName());
                changed = true;
            }
        }
        // Activities started while another is being built join the queue and are handled in this
        // same loop.
        while ((intent = shadowApplication.getNextStartedActivity()) != null) {
            startActivity(intent);
            changed = true;
        }
        // Walks from the front down so a removal does not shift entries not yet visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity().isFinishing()) {
                finish(stack.get(i));
                changed = true;
            }
        }
        List<Toast> shownToasts = shadowApplication.getShownToasts();
        while (toastsSeen < shownToasts.size()) {
            String text = toastText(shownToasts.get(toastsSeen++));
            toasts.add(text);
            print("toast " + text);
            changed = true;
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < shownDialogs.size()) {
            Dialog dialog = shownDialogs.get(dialogsSeen++);
            // A dialog without a window is printed with empty text.
            String text = dialog.getWindow() == null ? "" : String.join(" / ", texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
            dialogs.add(text);
            print("dialog " + dialog.getClass().getSimpleName() + ": " + text);
            changed = true;
        }
        // 语音（TextToSpeech 的影子记下说过的话）与通知
        List<String> spoken = spoken();
        // If the spoken list shrank, start again from its end: seen 5 with a list of 2 becomes 2,
        // so only later phrases print.
        spokenSeen = Math.min(spokenSeen, spoken.size());
        while (spokenSeen < spoken.size()) {
            print("speak " + spoken.get(spokenSeen++));
            changed = true;
        }
        for (android.app.Notification notification : shadowOf((android.app.NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Identity keeps one notification object from printing twice while it stays posted.
            if (!notified.contains(System.identityHashCode(notification))) {
                notified.add(System.identityHashCode(notification));
                print("notification " + notification.extras.getString(android.app.Notification.EXTRA_TITLE));
                changed = true;
            }
        }
        // 悬浮窗：不属于页面和对话框的窗口
        List<View> windows = new ArrayList<>();
        // WindowManagerGlobal's private mViews is read by reflection and copied before the loop;
        // views whose class name ends in ".DecorView" belong to activities and dialogs and are
        // skipped.
        for (View view : new ArrayList<View>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"))) {
            if (!view.getClass().getName().endsWith(".DecorView")) {
                windows.add(view);
            }
        }
        // New overlays are printed with their texts and gone ones by class name; the current set
        // then replaces the old.
        for (View view : windows) {
            if (!this.windows.contains(view)) {
                print("window shown " + view.getClass().getSimpleName() + ": " + String.join(" / ", texts(view, new ArrayList<>())));
                changed = true;
            }
        }
        for (View view : this.windows) {
            if (!windows.contains(view)) {
                print("window removed " + view.getClass().getSimpleName());
                changed = true;
            }
        }
        this.windows = windows;
        List<JSBridge.Message> messages = bridge.messages();
        while (messagesSeen < messages.size()) {
            // Bridge message texts go into lines only, not to standard output.
            lines.add(messages.get(messagesSeen++).text);
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // Robolectric 把 bindService 也记作启动：AndPermission 的绑定已由 bindPermissionBridge 接好
        if (intent.filterEquals(bridgeBind)) {
            print("bound service BridgeService");
            return;
        }
        Class<?> cls = intent.getComponent() == null ? null : loadClass(intent.getComponent().getClassName());
        // A start whose class is missing or not a Service here is only printed, as a start outside
        // the app.
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            print("started service (outside) " + intent);
            return;
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            // Created once per class; later starts of the same class only get another
            // startCommand.
            controller = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, controller);
            print("started service " + cls.getSimpleName());
        }
        // Flags 0 and a new start id: the first start gets 1, the next 2.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(String className) {
        Class<?> cls = className == null ? null : loadClass(className);
        // remove(null) finds nothing, so an unknown class is ignored without printing.
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller != null) {
            controller.destroy();
            print("stopped service " + cls.getSimpleName());
        }
    }

    private void startActivity(Intent intent) {
        ShadowActivity.IntentForResult forResult = shadowApplication.peekNextStartedActivityForResult();
        int requestCode = -1;
        // Identity check: the for-result record is consumed only when it belongs to this very
        // intent object.
        if (forResult != null && forResult.intent == intent) {
            requestCode = shadowApplication.getNextStartedActivityForResult().requestCode;
        }
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            cls = activityClass(intent.getComponent().getClassName());
        } else {
            // Implicit intents are resolved; only an activity in the app's own package counts as
            // in-app.
            ResolveInfo info = application.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ActivityInfo activityInfo = info == null ? null : info.activityInfo;
            if (activityInfo != null && application.getPackageName().equals(activityInfo.packageName)) {
                cls = activityClass(activityInfo.name);
            }
        }
        if (cls == null) {
            // 应用外的页面：本应用退到它后面，等 back / grant / deny 回来
            Screen top = top();
            // Without a front screen there is no requester, and requestCode becomes -1.
            Outside screen = new Outside(intent, top == null ? null : top.activity(), top == null ? -1 : requestCode);
            outside.add(screen);
            if (screen.permissionDialog) {
                String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                print("permission dialog " + (permissions == null ? "" : Arrays.toString(permissions)));
            } else {
                print("started activity (outside) " + describe(intent));
            }
            if (top != null) {
                // A permission dialog only pauses the screen beneath; other outside screens also
                // stop it.
                pauseStop(top, !screen.permissionDialog);
            }
            return;
        }
        Screen existing = null;
        // Keeps the last match, so the topmost instance of the class is reused.
        for (Screen screen : stack) {
            if (screen.activity().getClass() == cls) {
                existing = screen;
            }
        }
        if (existing != null && reuses(intent, existing)) {
            // singleTask / CLEAR_TOP / singleTop：已有的页面回到前台，上面的页面结束
            while (top() != existing) {
                Screen above = top();
                pauseStop(above, true);
                above.controller.destroy();
                stack.remove(above);
                print("finished activity " + above.activity().getClass().getSimpleName());
            }
            // Outside screens are dropped because the reused activity comes to the front over
            // them.
            outside.clear();
            // Paused but not stopped, so newIntent arrives while paused and resumeTop then resumes
            // it.
            pauseStop(existing, false);
            existing.controller.newIntent(intent);
            resumeTop();
            print("brought to front " + cls.getSimpleName());
            return;
        }
        startInApp(intent, cls);
    }

    private boolean reuses(Intent intent, Screen existing) {
        // Falls back to the standard mode when the activity is not in the manifest.
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = application.getPackageManager().getActivityInfo(
                    new ComponentName(application, existing.activity().getClass()), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // 清单里没有：按默认
        }
        boolean top = existing == top();
        // singleTask, singleInstance or CLEAR_TOP always reuse; singleTop, by mode or flag, reuses
        // only when the match is the front screen. A standard front activity started again with
        // FLAG_ACTIVITY_SINGLE_TOP is reused; the same start below the front builds a new one.
        return launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || top && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    private void startInApp(Intent intent, Class<? extends Activity> cls) {
        Screen below = top();
        // The screen beneath pauses before the new one is built, as Android pauses the old
        // activity before resuming the next.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        // setup() runs the new activity through create, start and resume.
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent).setup());
        stack.add(screen);
        print("started activity " + cls.getSimpleName());
        // 透明的 BridgeActivity 下面的页面只暂停不停止
        if (below != null && cls != BridgeActivity.class) {
            // Stopped only after the new activity is up; below a BridgeActivity the screen stays
            // paused.
            pauseStop(below, true);
        }
    }

    private void finish(Screen screen) {
        // Noted before removal; the screen beneath resumes only if the finished one was in front
        // and no outside screen covers it.
        boolean wasTop = screen == top();
        pauseStop(screen, true);
        screen.controller.destroy();
        stack.remove(screen);
        print("finished activity " + screen.activity().getClass().getSimpleName());
        if (wasTop && outside.isEmpty()) {
            resumeTop();
        }
    }

    private void pauseStop(Screen screen, boolean stop) {
        // The flags make each step happen once: pausing a paused screen or stopping a stopped one
        // does nothing.
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        if (stop && screen.started) {
            screen.controller.stop();
            screen.started = false;
        }
    }

    private void resumeTop() {
        Screen top = top();
        if (top == null) {
            return;
        }
        // A stopped screen is restarted first, then resumed.
        if (!top.started) {
            top.controller.restart();
            top.started = true;
        }
        if (!top.resumed) {
            top.controller.resume();
            top.resumed = true;
        }
    }

    // ---------------------------------------------------------------- access

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity topActivity() {
        Screen top = top();
        return top == null ? null : top.activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T activity(Class<T> cls) {
        // Topmost instance of the class or a subclass; null if none.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).activity())) {
                return (T) stack.get(i).activity();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        // Keyed by exact class, so asking for a superclass returns null.
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    public JSBridge bridge() {
        return bridge;
    }

    public List<JSBridge.Message> events() {
        return events(null);
    }

    public List<JSBridge.Message> events(String name) {
        List<JSBridge.Message> events = new ArrayList<>();
        for (JSBridge.Message message : bridge.messages()) {
            // Only messages of kind "event"; a null name keeps all of them.
            if (message.kind.equals("event") && (name == null || name.equals(message.name))) {
                events.add(message);
            }
        }
        return events;
    }

    public List<String> lines() {
        // collect first so the list includes anything not yet gathered; the live list is returned,
        // not a copy.
        collect();
        return lines;
    }

    public List<String> toasts() {
        collect();
        return toasts;
    }

    public List<String> dialogs() {
        collect();
        return dialogs;
    }

    /** What has been spoken, as TextToSpeech's shadow keeps it. */
    public List<String> spoken() {
        // Reads the textToSpeech field of the helper's single instance by reflection; without an
        // engine the list is empty.
        android.speech.tts.TextToSpeech tts = ReflectionHelpers.getField(com.zaldeto.android.center.util.TTSUtils.getInstance(), "textToSpeech");
        return tts == null ? new ArrayList<>() : shadowOf(tts).getSpokenTextList();
    }

    public BackendServer backend() {
        return backend;
    }

    public DispatchServer dispatch() {
        return dispatch;
    }

    /** Destroys the activities and services, stops the stand-in servers. */
    public void stop() {
        try {
            pump();
            // Clearing outside screens first lets each finish resume the next screen before it too
            // is finished, as repeated back presses would.
            outside.clear();
            while (!stack.isEmpty()) {
                finish(top());
            }
            for (Class<?> cls : new ArrayList<>(services.keySet())) {
                // Services stop in the order they first started.
                stopService(cls.getName());
            }
            ShadowLooper.idleMainLooper();
        } finally {
            // In finally, so the servers stop even if destroying a screen or service throws.
            if (backend != null) {
                backend.stop();
            }
            if (dispatch != null) {
                dispatch.stop();
            }
            print("stopped");
        }
    }

    // ---------------------------------------------------------------- helpers

    private void print(String line) {
        lines.add(line);
        // Every line also goes to standard output.
        System.out.println(line);
    }

    private static String describe(Intent intent) {
        // Action, data and component, each only when present: a VIEW intent with a tel: uri gives
        // "android.intent.action.VIEW tel:…".
        return (intent.getAction() == null ? "" : intent.getAction())
                + (intent.getData() == null ? "" : " " + intent.getData())
                + (intent.getComponent() == null ? "" : " " + intent.getComponent().getClassName());
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A name that does not load gives null; callers treat that as outside the app.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        Class<?> cls = loadClass(name);
        // Null unless the class loads and extends Activity.
        return cls != null && Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
    }

    private static String toastText(Toast toast) {
        Object shadow = Shadow.extract(toast);
        // Reads the shadow's private text field by reflection; a toast with a custom view falls
        // back to that view's texts, and neither gives null.
        String text = ReflectionHelpers.getField(shadow, "text");
        if (text == null && toast.getView() != null) {
            text = String.join(" / ", texts(toast.getView(), new ArrayList<>()));
        }
        return text;
    }

    /** The visible texts under a view, in layout order. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree; empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early; the waiting loops carry on.
            Thread.currentThread().interrupt();
        }
    }
}
