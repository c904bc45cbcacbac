package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import ms.imfusion.model.MConversation;

/** A one-to-one chat; its picture is the other user's. */
public class SingleUserConversation extends MConversation {
    public Drawable profileImage;

    public SingleUserConversation(String id, String name) {
        super(id, name, 0);
    }
}
