/*
 * Describes a spot on screen for the tour to point at: a bounding rectangle, a point and an
 * optional view. NONE has no view, and its bounds are a 380-pixel square centred on the same point
 * its getPoint returns.
 */
package com.ms.engage.tour;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface Target {

    Rect getBounds();

    Point getPoint();

    View getTargetView();

    Target NONE = new Target() {
        @Override
        public Rect getBounds() {
            Point point=new Point(1000000,1000000);
            return new Rect(point.x - 190, point.y - 190,
                    point.x + 190, point.y + 190);
        }

        @Override
        public Point getPoint() {
            return new Point(1000000,1000000);
        }

        @Override
        public View getTargetView() {
            return null;
        }
    };
}
