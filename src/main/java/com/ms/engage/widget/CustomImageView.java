package com.ms.engage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ms.engage.communication.ThreadManager;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;

import java.io.File;
import java.net.URL;

/**
 * Chat preview image that loads its picture through the download threads. The notifier is told
 * when the picture is there.
 */
public class CustomImageView extends RoundedPhotoView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder, then the picture at url. A picture saved before (and cacheable) is
     * shown in target at once; otherwise a download starts and the notifier gets the result.
     */
    public void setImageURL(URL url, String urlString, boolean cacheable, Drawable placeHolder,
                            ImageAvailableNotifier notifier, ModelDataHolder dataHolder,
                            CustomImageView target, boolean showPlaceHolder, String status) {
        setLocation(url);
        if (showPlaceHolder && placeHolder != null)
            setImageDrawable(placeHolder);
        String path = imageCache != null ? imageCache.get(urlString) : null;
        if (cacheable && path != null && new File(path).exists()) {
            Drawable drawable = Drawable.createFromPath(path);
            if (drawable != null) {
                (target != null ? target : this).setImageDrawable(drawable);
                if (notifier != null)
                    notifier.ImageAvailableFor(dataHolder, drawable);
                return;
            }
        }
        ThreadManager.getInstance().startDownload(this, cacheable, notifier, dataHolder);
    }
}
