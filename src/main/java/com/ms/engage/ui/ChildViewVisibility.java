package com.ms.engage.ui;

import android.view.View;

/** The app's outlined view helper. */
public final class ChildViewVisibility {
    private ChildViewVisibility() {
    }

    /** Sets the visibility of the view with id and returns the view with returnedId. */
    public static View setVisibilityAndFind(View root, int id, int visibility, int returnedId) {
        root.findViewById(id).setVisibility(visibility);
        return root.findViewById(returnedId);
    }
}
