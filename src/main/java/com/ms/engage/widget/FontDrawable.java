/*
 * A Drawable that draws one character of a typeface, centred in a square. A Builder collects the
 * glyph, typeface, colour, and size and padding given in dp. It converts them to pixels with the
 * screen density, and the private constructor turns them into paint settings and bounds. The
 * drawable reports the size as its intrinsic width and height and draws the glyph at the centre of
 * whatever bounds it is given.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One glyph of an icon font drawn as a square drawable of a set size, with optional padding.
 */
public class FontDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String glyph;
    private final int size;
    private final int padding;

    /**
     * Only the Builder creates instances, so size and padding are always already in pixels.
     */
    private FontDrawable(Builder builder) {
        glyph = String.valueOf(builder.glyph);
        size = builder.size;
        padding = builder.padding;
        paint.setTypeface(builder.typeface);
        paint.setColor(builder.color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Padding is taken from both sides, e.g. size 48px with padding 8px gives a 32px glyph;
        // padding over half the size gives a negative size.
        paint.setTextSize(size - 2f * padding);
        // The bounds are preset, so the drawable draws correctly even if the caller never calls
        // setBounds.
        setBounds(0, 0, size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Ascent is negative, so this puts the glyph's vertical centre on the bounds centre, e.g.
        // ascent -30 and descent 8 give a baseline 11px below the centre.
        float y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(glyph, b.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because anti-aliased glyph edges and the surrounding area are
        // not opaque.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final float density;
        private final char glyph;
        private final Typeface typeface;
        private int color = Color.BLACK;
        private int size;
        private int padding;

        /** The font is a file in the app's assets. */
        public Builder(Context context, char glyph, String fontAsset) {
            // Loads the typeface from the assets through TextDrawable.getAssetFont.
            this(context, glyph, TextDrawable.getAssetFont(context, fontAsset));
        }

        public Builder(Context context, char glyph, Typeface typeface) {
            this.density = context.getResources().getDisplayMetrics().density;
            this.glyph = glyph;
            this.typeface = typeface;
            // Defaults are 24dp size, black colour and no padding, e.g. density 2.0 gives 48px.
            this.size = Math.round(24 * density);
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSizeDp(int sizeDp) {
            // Converted at once, so the setters may be called in any order; e.g. 15dp at density
            // 1.5 is 22.5, which rounds to 23px.
            this.size = Math.round(sizeDp * density);
            return this;
        }

        public Builder setPaddingDp(int paddingDp) {
            this.padding = Math.round(paddingDp * density);
            return this;
        }

        public FontDrawable build() {
            return new FontDrawable(this);
        }
    }
}
