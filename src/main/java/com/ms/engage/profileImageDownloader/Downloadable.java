package com.ms.engage.profileImageDownloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One queued image: a the URL, b the view to fill, c whose image it is, d who to tell, e the
 * placeholder shown meanwhile.
 */
class Downloadable {
    String a;
    ImageView b;
    ModelDataHolder c;
    ImageAvailableNotifier d;
    Drawable e;

    Downloadable(String url) {
        a = url;
    }
}
