package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the SDK that the start initializes and that follows the app's activities.
 */
interface MRGSModule {
    String getBuild();

    String getName();

    String getVersion();

    String getVersionString();

    boolean init(MRGService mrgService, Bundle savedInstanceState, Bundle settings);

    void onAppStart(Activity activity);

    void onAppStop(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
