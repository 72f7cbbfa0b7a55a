/*
 * Loads bitmaps off the UI thread into ImageViews, with a memory cache, a loading placeholder, an
 * optional fade-in and a pause switch; subclasses supply the decoding through processBitmap.
 * loadImage checks the cache first. On a miss it binds a BitmapWorkerTask to the view by setting
 * an AsyncDrawable that weakly references the task, so a later request for the same view can find
 * and cancel it. The task waits while work is paused, decodes with processBitmap, caches the
 * result, and sets it on the view only if the view still shows that task's drawable. The static
 * helpers decode contact photos from the Contacts provider at a reduced sample size.
 */
package com.renvenor.app.dialer.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.renvenor.app.Utility.Logger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ImageLoader {

    private static final String TAG = "ImageLoader";
    private int mImageSize;
    private Resources mResources;
    private Bitmap mLoadingBitmap;
    /**
     * Null until addImageCache is called. Without a cache, loadImage starts a task for every
     * request and results are not kept.
     */
    private ImageCache mImageCache;
    public void addImageCache(FragmentManager fragmentManager, float cacheSize)
    {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheSize);
    }

    private static final int FADE_IN_TIME = 200;
    /**
     * When true, setImageBitmap fades from transparent to the bitmap over FADE_IN_TIME
     * milliseconds.
     */
    private boolean mFadeInBitmap = true;

    public int getImageSize()
    {
        return mImageSize;
    }
    protected ImageLoader(Context context, int i)
    {
        mPauseWork = false;
        mPauseWorkLock = new Object();
        mResources = context.getResources();
        mImageSize = i;
    }
    /**
     * Starts from the smaller of the rounded height and width ratios, then raises it until the
     * sampled pixel count is at most twice the requested area. Example: a 500x1000 image requested
     * at 100x100 gives ratios 10 and 5, so 5 is chosen. Then 500000 / 25 = 20000 is not above 2 *
     * 10000, so 5 is returned. Images already within the requested size get 1.
     */
    public static int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth)
        {
            inSampleSize = Math.round((float)height / (float)reqHeight);
            int widthRatio = Math.round((float)width / (float)reqWidth);
            if(inSampleSize >= widthRatio)
                inSampleSize = widthRatio;
            // Raise the sample size until the decoded pixel count is at most twice the requested area
            for(float totalPixels = width * height; totalPixels / (float)(inSampleSize * inSampleSize) > (float)(2 * (reqWidth * reqHeight));)
                inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Returns false when the view's current task is already loading an equal obj, so loadImage
     * starts nothing. Otherwise it cancels that task, if there is one, and returns true so a new
     * task is started.
     */
    public static boolean cancelPotentialWork(Object obj, ImageView imageview)
    {
        boolean flag = true;
        BitmapWorkerTask bitmapworkertask = getBitmapWorkerTask(imageview);
        if(bitmapworkertask != null)
        {
            Object taskData = bitmapworkertask.data;
            Logger.logDebug(5, "ImageLoader", (new StringBuilder()).append("bitmapData:").append(taskData).toString());
            if(taskData != null && taskData.equals(obj))
            {
                Logger.logDebug(5, "ImageLoader", "The same work is already in progress");
                flag = false;
            } else
            {
                bitmapworkertask.cancel(true);
            }
        }
        return flag;
    }

    public static void cancelWork(ImageView imageview)
    {
        BitmapWorkerTask bitmapworkertask = getBitmapWorkerTask(imageview);
        if(bitmapworkertask != null)
            bitmapworkertask.cancel(true);
    }

    /**
     * Reads the same descriptor twice. The first decode, with inJustDecodeBounds, fills only
     * outWidth and outHeight, which calculateInSampleSize needs. The second decode produces pixels
     * at the chosen sample size and gives null if the data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor filedescriptor, int reqWidth, int reqHeight)
    {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(filedescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(filedescriptor, null, options);
    }

    /**
     * Returns the task tied to the view through its AsyncDrawable. Returns null when the view is
     * null, shows some other drawable, or the weak reference has been cleared.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageview)
    {
        BitmapWorkerTask bitmapworkertask;
        if(imageview != null)
        {
            Drawable drawable = imageview.getDrawable();
            if(drawable instanceof AsyncDrawable)
                bitmapworkertask = ((AsyncDrawable)drawable).getBitmapWorkerTask();
            else
                bitmapworkertask = null;
        } else
        {
            bitmapworkertask = null;
        }
        return bitmapworkertask;
    }

    /**
     * Resolves the theme's listPreferredItemHeight attribute and converts the dimension to pixels
     * using the default display's metrics.
     */
    public static int getListPreferredItemHeight(Activity activity)
    {
        TypedValue typedvalue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedvalue, true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return (int)typedvalue.getDimension(displaymetrics);
    }

    /**
     * On API 11 and later, contactData is parsed as a photo URI; on earlier releases it is taken
     * as a contact ID and the URI becomes Contacts/<id>/photo. The photo is decoded for a square
     * request of i by i pixels. Returns null if the URI cannot be opened or decoding fails, and
     * the finally block closes the asset descriptor however the decode ends.
     */
    public static Bitmap loadContactPhotoThumbnail(Activity activity, String contactData, int i)
    {

        android.content.res.AssetFileDescriptor afd = null;
        Bitmap bitmap= null;
        try
        {
            Uri uri;
            if(ContactUtils.hasHoneycomb())
                uri = Uri.parse(contactData);
            else
                uri = Uri.withAppendedPath(
                        Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, contactData),
                        "photo");
            afd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            bitmap = null;
            return bitmap;
        }

        try {
            FileDescriptor fd = afd.getFileDescriptor();
            if(fd != null)
            {
                bitmap = decodeSampledBitmapFromDescriptor(fd, i, i);
                return bitmap;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return bitmap;
        }
        finally {
            if(afd != null)
            {
                try
                {
                    afd.close();
                }
                catch(IOException ioexception) { }
            }
        }

        return bitmap;

    }

    /**
     * Works like the Activity version, but returns null at once if the fragment is not added or
     * has no activity, because the content resolver is reached through getActivity.
     */
    public static Bitmap loadContactPhotoThumbnail(Fragment fragment, String contactData, int i)
    {
        Bitmap bitmap= null;
        if(fragment.isAdded() == false || fragment.getActivity() == null)
            return bitmap;
        AssetFileDescriptor afd = null;
        try
        {

            Uri uri;

            if(ContactUtils.hasHoneycomb())
                uri = Uri.parse(contactData);
            else
                uri = Uri.withAppendedPath(
                        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactData),
                        "photo");
            afd  = fragment.getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            bitmap = null;
            return bitmap;
        }
        try {
           FileDescriptor fd = afd.getFileDescriptor();
           if(fd!=null)
           {
               bitmap = decodeSampledBitmapFromDescriptor(fd, i, i);
               return bitmap;
           }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(afd != null)
            {
                try
                {
                    afd.close();
                }
                catch(IOException ioexception) { }
            }
        }
        return bitmap;
    }

    /**
     * The TransitionDrawable starts on a transparent layer and cross-fades to the bitmap over
     * FADE_IN_TIME, which is 200 ms.
     */
    private void setImageBitmap(ImageView imageview, Bitmap bitmap)
    {
        if(mFadeInBitmap)
        {
            TransitionDrawable transitiondrawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(mResources.getColor(android.R.color.transparent)), new BitmapDrawable(mResources, bitmap)
            });
            imageview.setImageDrawable(imageview.getDrawable());
            imageview.setImageDrawable(transitiondrawable);
            transitiondrawable.startTransition(FADE_IN_TIME);
        } else
        {
            imageview.setImageBitmap(bitmap);
        }
    }

    protected abstract Bitmap processBitmap(Object obj);

    /**
     * A null obj shows the loading bitmap and starts nothing. Otherwise the memory cache, keyed by
     * String.valueOf(obj), is tried first. On a miss, a task starts only if cancelPotentialWork
     * allows it. The AsyncDrawable is set before execute so the task can later recognise its own
     * view.
     */
    public void loadImage(Object obj, ImageView imageview)
    {
        if(obj == null)
        {
            imageview.setImageBitmap(mLoadingBitmap);
        } else
        {
            Bitmap bitmap = null;
            if(mImageCache != null)
                bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(obj));
            if(bitmap != null)
            {
                imageview.setImageBitmap(bitmap);
            } else
            {
                if(cancelPotentialWork(obj, imageview)) {
                    BitmapWorkerTask bitmapworkertask = new BitmapWorkerTask(imageview);
                    AsyncDrawable asyncdrawable = new AsyncDrawable(mResources, mLoadingBitmap,
                                                                    bitmapworkertask);
                    imageview.setImageDrawable(asyncdrawable);
                    bitmapworkertask.execute(new Object[] {
                            obj
                    });
                }
            }
        }
    }

    public void setImageFadeIn(boolean flag)
    {
        mFadeInBitmap = flag;
    }

    /**
     * Decodes resource i as the placeholder bitmap; until this is called, mLoadingBitmap is null.
     */
    public void setLoadingImage(int i)
    {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, i);
    }

    private boolean mPauseWork;
    private final Object mPauseWorkLock;
    /**
     * While the flag is true, tasks block in loadBitmap before decoding; setting it to false wakes
     * every waiting task. The flag is changed under mPauseWorkLock, the same monitor the tasks
     * wait on.
     */
    public void setPauseWork(boolean flag)
    {
        synchronized (mPauseWorkLock) {
            mPauseWork = flag;
            if(!mPauseWork)
                mPauseWorkLock.notifyAll();
        }
    }


    /**
     * Placeholder drawable that shows the loading bitmap. It holds its task only through a weak
     * reference, so the drawable does not keep the task alive.
     */
    private static class AsyncDrawable extends BitmapDrawable
    {

        private final WeakReference bitmapWorkerTaskReference;

        public BitmapWorkerTask getBitmapWorkerTask()
        {
            return (BitmapWorkerTask)bitmapWorkerTaskReference.get();
        }

        public AsyncDrawable(Resources resources, Bitmap bitmap, BitmapWorkerTask bitmapworkertask)
        {
            super(resources, bitmap);
            bitmapWorkerTaskReference = new WeakReference(bitmapworkertask);
        }
    }


    /**
     * Runs one load for one view. data records the requested object so cancelPotentialWork can
     * compare it with a new request.
     */
    private class BitmapWorkerTask extends AsyncTask
    {

        private Object data;
        private final WeakReference imageViewReference;


        @Override
        protected Object doInBackground(Object params[])
        {
            return loadBitmap(params);
        }

        @Override
        @SuppressLint("NewApi")
        protected void onCancelled(Object result)
        {
          handleCancelled((Bitmap) result);
        }


        @Override
        protected void onPostExecute(Object result)
        {
            displayBitmap((Bitmap) result);
        }

        /**
         * Returns the view only while its drawable still points back to this task. If the view has
         * been given another request or cleared, it returns null so a stale bitmap is not shown
         * there.
         */
        private ImageView getAttachedImageView()
        {
            ImageView imageview = (ImageView)imageViewReference.get();
            if(this != getBitmapWorkerTask(imageview))
                imageview = null;
            return imageview;
        }

        protected Bitmap loadBitmap(Object params[])
        {
            Bitmap bitmap;


            // data is set on the background thread. Until that happens, a new request for the same
            // view sees null and cancels this task.
            data = params[0];
            Logger.logDebug(5, "ImageLoader", (new StringBuilder()).append("Data:").append(data).toString());
            String s = String.valueOf(data);
            bitmap = null;
            // Waits while work is paused. The loop re-checks after every wake-up, so cancellation
            // ends the wait, since handleCancelled notifies. An interrupt is ignored and the loop
            // simply checks again.
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException interruptedexception) {

                    }
                }
            }

            // Decoding is skipped if the task was cancelled or its view moved on while it waited.
            if ( !isCancelled() && getAttachedImageView() != null  )
                bitmap = processBitmap(params[0]);

            // The result is cached even if the view has since moved on, so a later request for the
            // same data can use it.
            if(bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(s, bitmap);
            }
            return bitmap;
        }


        protected void displayBitmap(Bitmap bitmap)
        {
            // A cancelled task never sets its bitmap on the view, even if the bitmap was already
            // cached in loadBitmap.
            if(isCancelled())
                bitmap = null;

            ImageView imageview = getAttachedImageView();
            if(bitmap != null && imageview != null)
                setImageBitmap(imageview, bitmap);
        }

        @SuppressLint("NewApi")
        protected void handleCancelled(Bitmap bitmap)
        {

            // notifyAll wakes threads waiting in loadBitmap, so a cancelled task can leave the
            // pause loop.
            super.onCancelled(bitmap);

            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }

        }

        public BitmapWorkerTask(ImageView imageview)
        {
            imageViewReference = new WeakReference(imageview);
        }
    }

}
