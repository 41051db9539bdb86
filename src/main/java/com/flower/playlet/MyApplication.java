/*
 * Sets up process-wide services at app start: MMKV, the Room database and Glide's default
 * placeholder. It exposes them through static fields and getters. instance and database are
 * assigned in onCreate, so code that reaches them before then finds null.
 */
package com.flower.playlet;

import android.app.Application;

import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.flower.playlet.db.AppDatabase;
import com.tencent.mmkv.MMKV;

/**
 * The app: one instance with one app view model, one user repository and the local database.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public static AppDatabase database;
    public static final Statistics statistics = new Statistics();
    private final AppViewModel appViewModel = new AppViewModel();
    private final Repository repository = new Repository();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that everything below, and every later screen, can reach the application
        // through instance.
        instance = this;
        MMKV.initialize(this);
        // allowMainThreadQueries lets the DAO methods be called on the UI thread without Room
        // throwing.
        database = Room.databaseBuilder(this, AppDatabase.class, "playlet.db").allowMainThreadQueries().build();
        // The backend gives no images: covers without one show the placeholder
        Glide.init(this, new GlideBuilder().setDefaultRequestOptions(
                new RequestOptions().placeholder(R.drawable.placeholder).fallback(R.drawable.placeholder)));
    }

    public AppViewModel getAppViewModel() { return appViewModel; }

    public Repository getRepository() { return repository; }
}
