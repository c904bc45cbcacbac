package com.ms.engage.profileImageDownloader;

import android.graphics.drawable.Drawable;

/** Told when an image asked for is ready, as a drawable or as the path of its file. */
public interface ImageAvailableNotifier {
    void ImageAvailableFor(ModelDataHolder dataHolder, Drawable drawable);

    void ImageAvailableFor(ModelDataHolder dataHolder, String path);
}
