// Stand-in for Firebase's FirebaseApp (not served here): one app per process, made on first use
// from the process's Application, as the real start-up provider does before Application.onCreate.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // The real getInstance also throws IllegalStateException, when no default app is
            // initialized.
            throw new IllegalStateException("no Application in this process", e);
        }
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
