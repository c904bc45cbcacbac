package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

/** Stand-in for Toro's ToroUtil (Toro is not served). */
public final class ToroUtil {
    private ToroUtil() {
    }

    /**
     * The share of the player's view that is on screen, from 0 to 1; 0 for a view that is not in a
     * parent, hidden or not laid out.
     */
    public static float visibleAreaOffset(@NonNull ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        Rect drawn = new Rect();
        view.getDrawingRect(drawn);
        int area = drawn.width() * drawn.height();
        Rect visible = new Rect();
        if (parent == null || area <= 0 || !view.getGlobalVisibleRect(visible)) {
            return 0f;
        }
        return visible.width() * visible.height() / (float) area;
    }
}
