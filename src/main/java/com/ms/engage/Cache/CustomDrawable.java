package com.ms.engage.Cache;

import android.graphics.drawable.BitmapDrawable;

/** A picked file's thumbnail, kept in Cache.attachmentDrawable by position and path. */
public class CustomDrawable {
    public int position;
    public BitmapDrawable mDrawable;
    public String path;

    public CustomDrawable() {
    }

    public CustomDrawable(int position, BitmapDrawable drawable, String path) {
        this.position = position;
        this.mDrawable = drawable;
        this.path = path;
    }

    /** Index in Cache.attachmentDrawable of the thumbnail of path, or -1. */
    public int getIndexOfPath(String path) {
        for (int i = 0; i < Cache.attachmentDrawable.size(); i++) {
            if (Cache.attachmentDrawable.get(i).path.equals(path))
                return i;
        }
        return -1;
    }
}
