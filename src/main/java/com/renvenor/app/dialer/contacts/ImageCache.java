package com.renvenor.app.dialer.contacts;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.renvenor.app.Utility.Logger;

/**
 * Memory cache of decoded contact photos for ImageLoader. The cache is kept in a retained,
 * view-less fragment of the given FragmentManager, so every loader of one activity shares it and
 * it survives a configuration change.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * memCacheSizePercent is the share of the VM's maximum heap the cache may hold, e.g. 0.1f.
     */
    private ImageCache(float memCacheSizePercent) {
        int memCacheSize = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        Logger.logDebug(5, TAG, "memory cache size (KB):" + memCacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in kilobytes, with at least 1 per entry.
                int bitmapSize = bitmap.getByteCount() / 1024;
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    /**
     * Returns the cache held by the manager's retained fragment, creating both on first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, float memCacheSizePercent) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        ImageCache imageCache = retainFragment.imageCache;
        if (imageCache == null) {
            imageCache = new ImageCache(memCacheSizePercent);
            retainFragment.imageCache = imageCache;
        }
        return imageCache;
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    /**
     * Holds the cache across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
