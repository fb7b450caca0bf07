// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which this build cannot take from Maven
// Central. Nothing is collected or sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is not stored.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
