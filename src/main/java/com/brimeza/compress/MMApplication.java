/*
 * Runs once when the app process starts, before any activity. It stores the application context in
 * a static field for code that has no context of its own, such as MMSettings. It also sets up the
 * shared ImageLoader with cache limits scaled to the device's memory class. A static flag tracks
 * whether an activity is showing: activities set it through activityResumed and activityPaused,
 * and other code reads it with isActivityVisible. getAppContext returns null until onCreate has
 * run.
 */
package com.brimeza.compress;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.orhanobut.logger.Logger;

public class MMApplication
        extends Application {

    /**
     * Are we visible?
     */
    private static boolean activityVisible;
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // This 2 MB value stays in effect only on versions before ECLAIR, which have no memory
        // class to scale by.
        int maxMemory = 2 * 1024 * 1024; // The default cache size
        // Largest width and height, in pixels, kept for decoded images in the memory and disk
        // caches. It is 400 unless the memory class is at least 100.
        int size = 400;
        // Loading the image of memory-capacity depends on memory size of the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // The memory class is in megabytes, and one eighth of it, in bytes, becomes the memory
            // cache. A class of 128 gives 16 MB.
            maxMemory = 1024 * 1024 * memClass / 8;
            Logger.e("Device Memory:" + memClass);

            if (memClass >= 100) {
                size = 1920;
            }
        }


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(5)
                .threadPriority(Thread.MAX_PRIORITY)
                .memoryCacheExtraOptions(size, size)
                .discCacheExtraOptions(size, size, null)
                .memoryCacheSize(maxMemory)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(3000)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();

        // ImageLoader has to be initialised before any load or display call, which is why this
        // runs in the Application rather than in an activity.
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Only this call and activityPaused change the flag, so it is only accurate if every activity
     * calls both.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

}
