package com.norrador.ggtalk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.sso.model.LoginResponse;
import com.norrador.ggtalk.sso.presenter.LoginPresenter;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.store.PrefManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.Server;

/**
 * Base of the app's tests: the replacement server runs in-process on a free loopback port for each
 * test class, and the JVM's proxy and the app's network check point at it before the app (the
 * manifest's App) starts. Helpers start activities, wait for the app's work, and log an account in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The device's ANDROID_ID. */
    protected static final String DEVICE_ID = "5f3a9c2e7b1d4086";
    protected static Server server;
    private static final List<String> SINGLETONS = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = Server.start(0).routeThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The device as a phone is (Play services are there before the app starts, see AppTestEnvironment):
     * an ANDROID_ID, and a validated network (WorkManager's CONNECTED constraint holds) that tests
     * going offline switch off.
     */
    @Before
    public void setUpDevice() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // what the manifest's startup provider does before the app runs, in the app's default process
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
    }

    @After
    public void tearDownApp() throws Exception {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        idle();
    }

    /**
     * Called by AppTestEnvironment before each App starts. The sandbox keeps static state from
     * test to test, while each test starts a new App: the
     * app's singletons (static fields of their own type; App sets its own) and the event bus start empty again.
     */
    static void resetSingletons() throws Exception {
        if (SINGLETONS.isEmpty()) {
            Path root = new File(App.class.getResource("App.class").toURI()).toPath().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.startsWith("R$") && !n.startsWith("R."))
                        .forEach(n -> SINGLETONS.add("com.norrador.ggtalk." + n.substring(0, n.length() - 6).replace('/', '.')));
            }
        }
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name, false, App.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c && !Application.class.isAssignableFrom(c)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        for (String[] f : new String[][]{{"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.constraints.trackers.Trackers", "sInstance"},
                {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    protected PrefManager prefs() {
        return PrefManager.getSharePref();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the given activity asked the system to start last. */
    protected Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started by " + from);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the activity has asked the system to start an activity of the type (takes the requests seen). */
    protected boolean started(Activity from, Class<? extends Activity> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Runs what is due on the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of app time pass, giving background work (tasks, HTTP calls) real time to finish. */
    protected void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(5);
        }
    }

    /** Idles until the condition holds; fails after 15 s of real time. */
    protected void until(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(10);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Logs the phone number (E.164) in through the app's LoginPresenter, as LoginActivity does with
     * the sign-in service's authorization code, against the server. Returns the server's reply.
     */
    protected LoginResponse logIn(String phone) {
        CountryCodeJsonLoader.getInstance().getCountries();
        LoginResponse[] result = new LoginResponse[1];
        boolean[] failed = new boolean[1];
        LoginPresenter.getInstance().login("code-" + phone, app().getString(R.string.build_type), new LoginPresenter.LoginListener() {
            @Override
            public void onSuccess(LoginResponse response) {
                result[0] = response;
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        until("login of " + phone, () -> result[0] != null || failed[0]);
        if (failed[0]) throw new AssertionError("login refused for " + phone);
        return result[0];
    }

    /** The launcher activity of the manifest, started as the system starts the app. */
    protected Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        try {
            return start(Class.forName(name).asSubclass(Activity.class), main.setClassName(app(), name));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the phone number in on the login screen: waits out the splash, taps the login button,
     * enters the number on the sign-in service's screen and hands its result back. Returns the
     * login screen; the app then starts LandingActivity (see startNext).
     */
    protected LoginActivity logInOnLoginScreen(String phone) {
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        LoginActivity login = (LoginActivity) launch();
        View button = login.findViewById(R.id.tv_login);
        until("login button", button::isShown);
        button.performClick();
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity kit = startNext(login);
        if (!(kit instanceof AccountKitActivity)) throw new AssertionError("the login button opened " + kit);
        ViewGroup form = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) ((EditText) form.getChildAt(i)).setText(phone);
        }
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button) form.getChildAt(i).performClick();
        }
        shadowOf(login).receiveResult(request, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        idle();
        return login;
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
