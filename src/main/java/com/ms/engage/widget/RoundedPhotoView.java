package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.net.URL;
import java.util.Hashtable;

/**
 * An image view that remembers the address of the picture it is waiting for. The download
 * threads check it before they deliver an image, and keep the saved file of each address in
 * imageCache.
 */
public class RoundedPhotoView extends AppCompatImageView {

    /** Address of a downloaded picture to the path of its saved file. */
    public static Hashtable<String, String> imageCache = new Hashtable<>();

    private URL location;

    public RoundedPhotoView(Context context) {
        super(context);
    }

    public RoundedPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URL getLocation() {
        return location;
    }

    protected void setLocation(URL location) {
        this.location = location;
    }
}
