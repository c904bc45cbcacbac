/*
 * Animates ViewPager pages as they scroll, picking one of several effects from the value
 * StoredEnumOrdinal.ordinalOf returns for the stored transformType. Position 0 is the centred
 * page, and -1 and 1 are the neighbours one page width away. Cases 1 to 3 only compute
 * translation, scale and alpha and share the writes at the end. Cases 0 and 4 set their own
 * properties and return.
 */
package com.ms.engage.tour;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

class AnimatedPageTransformer implements ViewPager.PageTransformer {
    private final int transformType;

    AnimatedPageTransformer(int transformType) {
        this.transformType = transformType;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View page, float position) {
        float tx=0f,sx=1f,sy=1f;
        float alpha=1f;

        switch (StoredEnumOrdinal.ordinalOf(transformType)) {
            case 0:
                // Rotation only: at position 0.5 the page turns -15 degrees about its Y axis.
                page.setRotationY(position * -30f);
                return;
            case 1:
                // Only a page coming in from the right changes, and its translation cancels the
                // pager's own slide, so it grows and fades in on the spot. At position 0.4: scale
                // 0.75 + 0.6 * 0.25 = 0.9, tx = -0.4 * width, alpha 0.6.
                if (position > 0 && position < 1) {
                    sx = sy = 0.75f + (1 - Math.abs(position)) * .25f;
                    tx = page.getWidth() * -position;
                    alpha = 1 - position;
                }
                break;
            case 2:
                // Off-screen pages go back to full size, and tx and alpha keep their defaults of 0
                // and 1.
                if (position < -1 || position > 1) {
                    sx = sy = 1;
                    break;
                }
                float scaleFactor = 0.85f;
                // Shrinks no further than 0.85: position 0.1 gives scale 0.9, and position 0.5
                // gives 0.85.
                sx = sy = Math.max(scaleFactor, 1 - Math.abs(position));

                float vMargin = page.getHeight() * (1 - sy) / 2;
                float hMargin = page.getWidth() * (1 - sx) / 2;
                tx = position < 0 ?
                        hMargin - vMargin / 2 :
                        -hMargin + vMargin / 2;

                // Maps scale 0.85..1 onto alpha 0.5..1, so scale 0.9 gives (0.05 / 0.15) * 0.5 +
                // 0.5, about 0.67.
                alpha = (((sx - scaleFactor) / (1 - scaleFactor)) * 0.5f) + 0.5f;

                break;
            case 3:
                // Only the page leaving to the left changes, and it is pushed back by |position|
                // widths, so it stays put while it shrinks toward 0.85 and fades to no less than
                // 0.35. At -0.5: scale 0.925, alpha 0.5, tx = 0.5 * width.
                if (position < 0 && position > -1) {
                    sx = sy = 0.85f + Math.abs(Math.abs(position) - 1) * (1 - 0.85f);

                    alpha = Math.max(0.35f, 1 - Math.abs(position));
                    final float width = -page.getWidth();
                    final float offset = position * width;
                    if (offset > width) {
                        tx = offset;
                    }
                }
                break;
            case 4:
                // Fades only and leaves translation and scale untouched. Pages a full width or
                // more away become invisible and unclickable, and the centred page becomes
                // clickable again. Pages in between fade with distance and keep their
                // clickability.
                if (position <= -1.0f || position >= 1.0f) {
                    alpha=0f;
                    page.setAlpha(alpha);
                    page.setClickable(false);
                }
                else if (position == 0.0f) {
                    alpha=1f;
                    page.setAlpha(alpha);
                    page.setClickable(true);
                }
                else {
                    alpha = 1.0f - Math.abs(position);
                    page.setAlpha(alpha);
                }
                return;
            default:
                // Any other ordinal leaves the page as it is.
                return;
        }

        // Written for every page, including those outside the active range, so a reused page view
        // drops the values of an earlier position.
        page.setAlpha(alpha);
        page.setTranslationX(tx);
        page.setScaleX(sx);
        page.setScaleY(sy);
    }
}
