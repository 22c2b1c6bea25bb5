package com.syremex.fplusemultipleaccountsforfacebook;

import android.app.Application;

import app.base.AppContext;

/**
 * Initializes AppContext, which the app.base helpers need, when the app starts.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.initialize(this);
    }
}
