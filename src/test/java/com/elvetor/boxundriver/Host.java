package com.elvetor.boxundriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.elvetor.boxundriver.model.BaseModel;
import com.elvetor.boxundriver.view.activity.LoginActivity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;


import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: one stand-in backend per JVM, which the app is pointed at
 * through its one setting, and the launcher, which starts the activities the app asks for.
 */
public final class Host {
    private static StubServer server;

    private Host() {
    }

    /** Starts the backend once and points the app at it; call before the app's first request. */
    public static synchronized StubServer backend() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("boxundriver.backend", server.baseUrl());
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // the device's storage: mounted, one folder for the run (the app keeps its paths in statics)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, or null. */
    public static Intent nextIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = nextIntent();
        if (intent == null) throw new AssertionError("no activity was started");
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in through the login screen with the SMS code the backend sent, as a user would, and
     * returns the screen the login routed to (not yet started: see {@link #next()}).
     */
    public static Intent signIn(String phone) {
        backend();
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        String before = server.lastSmsCode(phone, "1");
        login.findViewById(R.id.msg_code_link).performClick();
        await(() -> server.lastSmsCode(phone, "1") != null && !server.lastSmsCode(phone, "1").equals(before));
        ((EditText) login.findViewById(R.id.code_input)).setText(server.lastSmsCode(phone, "1"));
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        return nextIntent();
    }

    /**
     * Ends a test as the process would end. All tests share one JVM, and Robolectric idles the
     * main looper before the next test's application exists, so nothing of this test may post to
     * it later: replies still on their way land now, and the countdown timers of screens still
     * open (the login screen's runs for two minutes after login) stop with their windows.
     */
    public static void end() {
        for (Stage stage : Stage.values()) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                stopTimers(a);
                if (a.getWindow().getDecorView().isAttachedToWindow()) {
                    a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
                }
            }
        }
        await(() -> !callsRunning());
        settle(100); // a finished call's reply is posted just after
    }

    /** Whether the app's HTTP client still runs a call. */
    public static boolean callsRunning() {
        OkHttpClient client = (OkHttpClient) BaseModel.BUILDER.build().callFactory();
        return client.dispatcher().runningCallsCount() > 0;
    }

    /** Runs the main looper for ms milliseconds, so replies still on their way land. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Cancels the screen's Timer fields, its own and its base classes' up to Activity. */
    private static void stopTimers(Activity screen) {
        for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != Timer.class) continue;
                f.setAccessible(true);
                try {
                    Timer timer = (Timer) f.get(screen);
                    if (timer != null) timer.cancel();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies come on other threads). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
