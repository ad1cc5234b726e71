/*
 * Keeps the Application instance in a static field when the framework constructs it. getInstance
 * returns null before that.
 */
package jp.co.welrovan.game;

import android.app.Application;

public class MainApplication extends Application {

    // get Singleton.
    private static Application app_;
    public static Application getInstance(){
        return app_;
    }

    // Singleton.
    public MainApplication(){
        app_ = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
