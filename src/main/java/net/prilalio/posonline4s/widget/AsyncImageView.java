/*
 * Loads a URL into itself through the shared universal-image-loader instance, using one
 * placeholder resource for the loading, empty-URL and failure states and caching in memory and on
 * disk. The static imageLoader helper is also used by the grid and album adapters. Whichever
 * caller first needs the loader initializes it with the default configuration if the application
 * has not done so already.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * An ImageView that loads its picture from a URL in the background (universal-image-loader),
 * showing a placeholder while loading and on failure.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds new options on each call; the displayer passed in decides how the decoded bitmap is
     * drawn onto this view.
     */
    public void setImage(String url, int placeholderResId, RoundedRectangleBitmapDisplayer displayer) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(displayer)
                .build();
        imageLoader(getContext()).displayImage(url, this, options);
    }

    /** The shared loader, set up with the default configuration if the application has not. */
    static ImageLoader imageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // Runs init only once, since displayImage on a loader that was never initialized throws;
        // the check must come before any display.
        if (!loader.isInited()) {
            // Uses the application context so the loader's configuration does not hold on to an
            // activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }
}
