package androidx.constraintlayout.core.state;

import android.view.View;

/** The app's outlined view helper. */
public final class h {
    private h() {
    }

    /** Sets the visibility of the view with id and returns the view with id2. */
    public static View a(View root, int id, int visibility, int id2) {
        root.findViewById(id).setVisibility(visibility);
        return root.findViewById(id2);
    }
}
