/*
 * Gives every Robolectric test of the app a phone-like start and end. Before each test it makes
 * sure a local assets host serves a three-station list, creates the manifest's content providers
 * again for the test's new Application, and loads Retrofit's platform as if on Dalvik. After each
 * test it puts the process lifecycle back. Subclasses read the app's state through the helpers:
 * started-service intents, the bound MusicService, preferences, the main looper and the
 * Robolectric log.
 */
package com.tormedex.ccmplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import assetshost.AssetsHost;

/**
 * Does for each test what the phone does for the app: the manifest's providers, a process lifecycle
 * that starts anew, Retrofit's callbacks on the main thread, and the assets stand-in with station
 * data of the run's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the host and its temp directory are made once per JVM and shared by every test
     * class; the null check in startPhone is what keeps it to one.
     */
    static AssetsHost assetsHost;
    static Path assetsRoot;

    @Before
    public void startPhone() throws Exception {
        if (assetsHost == null) {
            // The list holds three rows, which is why the main screen expects "API: stations 3"; a
            // test that moves this file away must move it back.
            assetsRoot = Files.createTempDirectory("assets");
            Files.createDirectories(assetsRoot.resolve("css"));
            Files.writeString(assetsRoot.resolve("css/ccm24.stations.json"),
                    "{\"stations\":[[\"A\",\"http://127.0.0.1:1/a\",\"ETC\",\"\"],[\"B\",\"http://127.0.0.1:1/b\",\"HLS\",\"\"],[\"C\",\"http://127.0.0.1:1/c\",\"PLS\",\"\"]]}");
            assetsHost = new AssetsHost(assetsRoot);
            System.setProperty("ccm.assets.url", assetsHost.url());
        }
        // These run before every test, not only the first, because each test gets a new
        // Application and the providers must be bound to it.
        startProviders();
        callbacksOnTheMainThread();
    }

    @After
    public void stopPhone() throws Exception {
        // The process lifecycle owner outlives a single test, so without this reset a test would
        // start with the previous test's started or resumed state.
        resetProcessLifecycle();
    }

    MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The next command sent to MyService, past the media browser's binding. */
    Intent nextMyServiceIntent() {
        // Drains the started-service queue, so intents skipped or returned here are gone for later
        // calls; null means the queue ran out with no MyService intent.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (MyService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The MusicService that the media browser's binding created. */
    static MusicService musicService() throws Exception {
        Object instrumentation = Shadow.extract(ActivityThread.currentActivityThread().getInstrumentation());
        Object bound = get(ShadowInstrumentation.class, instrumentation, "realBoundServices");
        Map<?, ?> records = (Map<?, ?>) get(bound.getClass(), bound, "records");
        // Takes the first record, so it assumes the media browser has already bound one service;
        // with none bound the iterator throws.
        Object record = records.values().iterator().next();
        return (MusicService) get(record.getClass(), record, "service");
    }

    SharedPreferences pref() {
        // Mode 0 is MODE_PRIVATE; the tests read the saved songNum from this file.
        return app().getSharedPreferences("pref", 0);
    }

    /** Creates the manifest's providers for this test's Application, as the phone does at start. */
    static void startProviders() throws Exception {
        set(AppInitializer.class, null, "sInstance", null);
        // AppInitializer's singleton was cleared just before, so the startup provider initializes
        // again against this test's Application instead of keeping the last one.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.tormedex.ccmplayer.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tormedex.ccmplayer.com.squareup.picasso");
    }

    /** Retrofit sends its callbacks to the main thread only on the phone's VM, which it tells by name. */
    static void callbacksOnTheMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading the class runs its static platform check while the name reads Dalvik; a
            // class already loaded is not checked again, so only the first load counts.
            Class.forName("retrofit2.Platform");
        } finally {
            // Restored in finally so the rest of the run sees the real VM name even if loading
            // throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Puts the process lifecycle back where a new process has it: created, no activity started. */
    static void resetProcessLifecycle() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        // Only steps down: a registry at INITIALIZED or DESTROYED is not at least CREATED and is
        // left alone rather than moved to CREATED.
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            registry.setCurrentState(Lifecycle.State.CREATED);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(Duration duration) {
        // Unlike idle, this moves the paused main looper's clock forward by the duration and runs
        // the tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits, for work on other threads, until the log holds a message that starts with the prefix. */
    static String awaitLog(String tag, String prefix) throws InterruptedException {
        // 200 rounds with a 50 ms sleep give other threads about ten seconds; each round first
        // runs the main looper, because results posted there are logged only once it runs.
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
        // Checks only what is already logged, without running the looper or waiting.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones; target
        // is null for a static field.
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
