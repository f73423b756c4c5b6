/*
 * Asserts nothing. After the two awaited log lines it prints the visible view tree under
 * android.R.id.content, followed by the MainActivity and MyApp log lines. The assets URL property,
 * the Java locale and the Robolectric qualifiers are all set before MainActivity is built, so they
 * are in place from the activity's first lifecycle call.
 */
package com.tormedex.ccmplayer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.Locale;

import assetshost.AssetsHost;

/**
 * Starts the app as the phone would (README): MyApplication from the manifest, then MainActivity
 * from the launcher, with the assets stand-in serving stubs/assets-host. Prints the main screen.
 * Language: -Dlang=ko or en (the default).
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        String lang = System.getProperty("lang", "en");
        // The path is resolved against the working directory, so the test must run from the
        // project root.
        AssetsHost host = new AssetsHost(Paths.get("stubs/assets-host").toAbsolutePath());
        System.setProperty("ccm.assets.url", host.url());
        // Both the Java default locale and the resource qualifiers are switched, so Java
        // formatting and Android resources use the same language.
        Locale.setDefault(new Locale(lang));
        RuntimeEnvironment.setQualifiers(lang);
        // Uses the intent the launcher would send instead of a bare one, as a phone's launcher
        // would start the app.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        awaitLog("MainActivity", "API: stations");
        awaitLog("MainActivity", "mFirebaseRemoteConfig.fetch after");
        System.out.println("== main screen (" + lang + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("MainActivity") || item.tag.equals("MyApp")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        host.stop();
    }

    /**
     * A hidden view is skipped together with its whole subtree. Each level indents by two more
     * spaces and prints the class name, the resource entry name, a TextView's text in quotes or an
     * ImageButton's content description in brackets.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with NO_ID get an empty name, since getResourceEntryName throws for an id that is
        // not a resource.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof ImageButton ? " [" + view.getContentDescription() + "]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
