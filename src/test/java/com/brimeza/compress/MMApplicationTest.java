/*
 * Robolectric tests that start MMApplication and check its effects on the shared ImageLoader
 * singleton and on its static activity-visibility flag. Private loader settings are read by
 * reflection through the field and configuration helpers, which only work once the loader is
 * initialised. The cache-sizing test destroys the loader before each onCreate call so that
 * onCreate's configuration replaces the one made at the application's start. tearDown destroys the
 * loader after every test so that no configuration carries into the next.
 */
package com.brimeza.compress;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;


import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MMApplicationTest {

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton: the next test's start initialises it afresh.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Looks the field up on the class passed in, not on the object's runtime class, because
     * getDeclaredField does not search supertypes; this reaches fields declared in
     * BaseImageDownloader or LruDiskCache. A wrong name throws NoSuchFieldException.
     */
    private static Object field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Two reflective hops: the loader's private configuration object, then the named field on that
     * object's runtime class; if the loader is not initialised, configuration is null and getClass
     * throws.
     */
    private static Object configuration(String name) throws Exception {
        Object configuration = field(ImageLoader.getInstance(), ImageLoader.class, "configuration");
        return field(configuration, configuration.getClass(), name);
    }

    /** Job 1: the host starts MMApplication from the manifest (memory class 16 by default). */
    @Test
    public void appStartInitialisesImageLoaderAndLoadsAnImage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MMApplication);
        assertSame(app, MMApplication.getAppContext());

        ImageLoader imageLoader = ImageLoader.getInstance();
        assertTrue(imageLoader.isInited());
        // One eighth of the default memory class of 16: 16 MB / 8 = 2 MB = 2097152 bytes, compared
        // through the cache's toString text.
        assertEquals("LruCache[maxSize=" + 2 * 1024 * 1024 + "]", imageLoader.getMemoryCache().toString());
        assertEquals(400, configuration("maxImageWidthForMemoryCache"));
        // LruDiskCache keeps its limits in an inner cache object: 100 MB and at most 3000 files.
        Object diskLruCache = field(imageLoader.getDiskCache(), LruDiskCache.class, "cache");
        assertEquals(100L * 1024 * 1024, field(diskLruCache, diskLruCache.getClass(), "maxSize"));
        assertEquals(3000, field(diskLruCache, diskLruCache.getClass(), "maxFileCount"));
        Object downloader = configuration("downloader");
        // Both timeouts are in milliseconds: 5 s to connect, 30 s to read.
        assertEquals(5000, field(downloader, BaseImageDownloader.class, "connectTimeout"));
        assertEquals(30000, field(downloader, BaseImageDownloader.class, "readTimeout"));

        File file = new File(app.getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        String uri = "file://" + file.getAbsolutePath();
        // cacheOnDisk(true) makes the load also store the image in the disk cache, which the last
        // assertion inspects.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        Bitmap bitmap = imageLoader.loadImageSync(uri, options);
        assertNotNull(bitmap);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        // startsWith, not equals, so the file name may carry a suffix after the MD5-based name of
        // the URI.
        assertTrue(imageLoader.getDiskCache().get(uri).getName().startsWith(new Md5FileNameGenerator().generate(uri)));
    }

    /** The memory cache is one eighth of the memory class, in bytes; from class 100 on, 1920 px. */
    @Test
    public void memoryClassSizesTheCaches() throws Exception {
        MMApplication app = (MMApplication) RuntimeEnvironment.getApplication();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        ImageLoader.getInstance().destroy();
        // Memory class 128 gives 128 MB / 8 = 16 MB of memory cache, and 128 is at least 100, so
        // the width limit is 1920.
        shadowOf(activityManager).setMemoryClass(128);
        app.onCreate();
        assertEquals("LruCache[maxSize=" + 16 * 1024 * 1024 + "]", ImageLoader.getInstance().getMemoryCache().toString());
        assertEquals(1920, configuration("maxImageWidthForMemoryCache"));

        // A class below 8 still gives a positive cache, and the start goes through.
        ImageLoader.getInstance().destroy();
        shadowOf(activityManager).setMemoryClass(4);
        app.onCreate();
        // Memory class 4 gives 4 MB / 8 = 512 KB; 4 is below 100, so the width limit falls back to
        // 400.
        assertEquals("LruCache[maxSize=" + 512 * 1024 + "]", ImageLoader.getInstance().getMemoryCache().toString());
        assertEquals(400, configuration("maxImageWidthForMemoryCache"));
    }

    /** Job 2. */
    @Test
    public void activityVisibilityFollowsResumeAndPause() {
        // The flag is static and tearDown does not reset it; resume is followed by pause so that
        // the test leaves it false.
        assertFalse(MMApplication.isActivityVisible());
        MMApplication.activityResumed();
        assertTrue(MMApplication.isActivityVisible());
        MMApplication.activityPaused();
        assertFalse(MMApplication.isActivityVisible());
    }
}
