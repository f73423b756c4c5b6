package com.tormedex.ccmplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Does for a test what the phone does for the app: providers, the media browser host, time. */
final class Phone {
    private Phone() {
    }

    /** Creates the manifest's providers for this test's Application, as the phone does at start. */
    static void startProviders() throws Exception {
        set(AppInitializer.class, null, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.tormedex.ccmplayer.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tormedex.ccmplayer.com.squareup.picasso");
    }

    /** Puts the process lifecycle back where a new process has it: created, no activity started. */
    static void resetProcessLifecycle() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            registry.setCurrentState(Lifecycle.State.CREATED);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits, for work on other threads, until the log holds a message that starts with the prefix. */
    static String awaitLog(String tag, String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log " + tag + ": " + prefix);
    }

    static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
