/*
 * Application class that installs multidex support, keeps one process-wide AppSettings instance
 * built from the application context, and points four typeface family names at one bundled font at
 * startup.
 */
package com.valdelix.mobilebank;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.client.AppSettings;
import app.font.FontOverride;

public class MobileBankApp extends MultiDexApplication {

    private static final String TAG = MobileBankApp.class.getName();

    private static AppSettings appSettings;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files are loadable once onCreate
        // starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appSettings = new AppSettings(getApplicationContext());
        // All four calls pass the same asset path, each with a different family name.
        FontOverride.overrideFont(getApplicationContext(), "SERIF", "fonts/main_font.ttf");
        FontOverride.overrideFont(getApplicationContext(), "MONOSPACE", "fonts/main_font.ttf");
        FontOverride.overrideFont(getApplicationContext(), "DEFAULT", "fonts/main_font.ttf");
        FontOverride.overrideFont(getApplicationContext(), "SANS_SERIF", "fonts/main_font.ttf");
    }
}
