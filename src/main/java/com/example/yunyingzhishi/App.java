package com.example.yunyingzhishi;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context, so code without an activity at hand can read it through
 * getContext().
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
