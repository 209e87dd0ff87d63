/*
 * Runs once per process, before any activity. It keeps the application context, then initialises
 * in order: config, router, voice room manager. Last it registers ActivityStack for every
 * activity's lifecycle callbacks.
 */
package com.taldelor.musicroom;

import android.app.Application;
import android.content.Context;

import com.taldelor.musicroom.router.RouterInitializer;
import com.taldelor.musicroom.tools.AppConfig;
import com.taldelor.musicroom.tools.ZegoRoomManager;
import com.taldelor.util.ActivityStack;
import com.taldelor.util.AppContext;

/**
 * 应用入口：保存全局 Context，加载配置，初始化路由与语音房间
 */
public class MainApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext() returns null until this line has run.
        context = this;
        // SharedPrefs (used by AppConfig's static block) needs the context first.
        AppContext.setAppContext(this);
        AppConfig.initConfig();
        RouterInitializer.init();
        ZegoRoomManager.getInstance().init(this);
        // Registered last, so every activity, including the first one, is reported to
        // ActivityStack.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }
}
