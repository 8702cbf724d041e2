package com.norrito.auto.logging;

import android.app.Application;

/**
 * The application; utils without a context of their own (ToastUtil, ApiManager) use this one.
 */
public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
