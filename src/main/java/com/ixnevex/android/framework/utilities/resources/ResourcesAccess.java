/*
 * Locates app resources by directory and name, returning an android.resource URI, a numeric
 * identifier, an opened stream or a decoded Bitmap. The stream and direct bitmap paths both build
 * their URI through obtainUriResource. The direct path decodes through PatchFilterInputStream and
 * closes the stream afterwards. The cached path fills Cache.CACHE_BITMAP on a miss with a
 * BitmapCacheElement, using the image name as the key.
 */
package com.ixnevex.android.framework.utilities.resources;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.cache.BitmapCacheElement;
import com.ixnevex.android.framework.utilities.cache.Cache;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesAccess {

    public static final String DRAWABLE = "drawable";
    public static final String LAYOUT = "layout";
    public static final String RAW = "raw";
    public static final String VALUES = "values";

    public static Uri obtainUriResource(Context context,
            String resourceDirectory, String resourceName) {
        return Uri.parse(Utilities.concatenate("android.resource://", context
                .getPackageName(), '/', resourceDirectory, '/', resourceName));
    }

    public static int obtainReferenceResource(Context context,
            String resourceDirectory, String resourceName) {
        // Resources.getIdentifier returns 0 when no resource matches the name and type.
        return context.getResources().getIdentifier(resourceName,
                resourceDirectory, context.getPackageName());
    }

    public static InputStream obtainInputStreamResources(Context context,
            String resourceDirectory, String resourceName)
            throws FileNotFoundException {
        Uri resourceUri = obtainUriResource(context, resourceDirectory,
                resourceName);
        ContentResolver resolver = context.getContentResolver();
        // openInputStream throws FileNotFoundException when the URI cannot be opened; the caller
        // owns the stream and must close it.
        return resolver.openInputStream(resourceUri);
    }

    @Deprecated
    public static Bitmap obtainImageResourcesDirect(Context context,
            String imageName) throws FileNotFoundException {
        InputStream stream = obtainInputStreamResources(context, DRAWABLE,
                imageName);
        try {
            // The result comes back only after the finally block has closed the stream;
            // decodeStream returns null when the data cannot be decoded.
            return BitmapFactory
                    .decodeStream(new PatchFilterInputStream(stream));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Nothing more can be done with the stream here.
                }
            }
        }
    }

    public static Bitmap obtainImageResourcesCache(Context context,
            String imageName) {
        Bitmap bmp = Cache.CACHE_BITMAP.obtain(imageName);
        if (bmp == null) {
            Cache.CACHE_BITMAP.store(imageName, new BitmapCacheElement(context,
                    imageName));
            // After a miss, the returned Bitmap comes from a second lookup of what was just
            // stored, not from the new element directly.
            bmp = Cache.CACHE_BITMAP.obtain(imageName);
        }
        return bmp;
    }

    static class PatchFilterInputStream extends FilterInputStream {
        protected PatchFilterInputStream(InputStream in) {
            super(in);
        }

        /*
         * Keeps skipping until n bytes are skipped or the underlying stream
         * stops skipping.
         */
        @Override
        public long skip(long n) throws IOException {
            // k counts the bytes skipped so far; for n = 100, a first skip of 60 and a second of
            // 40 return 100.
            long k = 0;
            while (k < n) {
                long len = super.skip(n - k);
                // A skip result of zero or less ends the loop, so fewer than n bytes are reported
                // only when the wrapped stream stops skipping.
                if (len <= 0) {
                    break;
                }
                k += len;
            }
            return k;
        }
    }
}
