/*
 * Builds styled text where each coloured part is drawn on a rounded background. The Builder
 * appends parts to one SpannableStringBuilder and converts dp settings to pixels. It copies the
 * current padding, radius and alignment into each span it makes, and puts a single space carrying
 * a fixed-width Gap span before every part after the first. Each background span reports its width
 * and taller line metrics from the padding, then paints the rounded rectangle and draws the text
 * inside it.
 */
package com.ms.engage.widget.customspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

/**
 * Draws a run of text on a rounded, coloured background with padding around it. Build text of
 * several such parts with the Builder; parts without a colour are written plainly, and parts
 * are set apart by a gap.
 */
public class RoundedCornersBackgroundSpan extends ReplacementSpan {

    /**
     * Vertical placement of the background in its line; baseline keeps the text where it would sit
     * unstyled.
     */
    public static final int ALIGN_BASELINE = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_TOP = 2;

    private final int backgroundColor;
    private final float padding;
    private final float radius;
    private final int alignment;
    private final RectF rect = new RectF();

    RoundedCornersBackgroundSpan(int backgroundColor, float padding, float radius, int alignment) {
        this.backgroundColor = backgroundColor;
        this.padding = padding;
        this.radius = radius;
        this.alignment = alignment;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Growing the metrics by the padding makes the line tall enough for the background above
        // and below the text.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            fm.top -= Math.round(padding);
            fm.ascent -= Math.round(padding);
            fm.bottom += Math.round(padding);
            fm.descent += Math.round(padding);
        }
        // Width is the text plus padding on both sides: 100 px of text with 8 px padding takes 116
        // px.
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textTop = y + fm.ascent;
        float textBottom = y + fm.descent;
        // Baseline leaves the shift at 0. Center moves the text's midpoint to the line's midpoint,
        // and top moves it so the background's top edge meets the line's top.
        float shift = 0;
        if (alignment == ALIGN_CENTER)
            shift = (top + bottom) / 2f - (textTop + textBottom) / 2f;
        else if (alignment == ALIGN_TOP)
            shift = top + padding - textTop;
        rect.set(x, textTop - padding + shift, x + width + 2 * padding, textBottom + padding + shift);
        // The paint is shared with the text layout, so its colour is swapped for the background
        // and put back before the text is drawn.
        int color = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(color);
        // Text starts one padding in from the background's left edge.
        canvas.drawText(text, start, end, x + padding, y + shift, paint);
    }

    public static class Builder {
        private final float density;
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private float padding;
        private float radius;
        private int alignment = ALIGN_BASELINE;
        private float partsSpacing;
        /**
         * Counts every part added, plain ones too, so only the first goes without a gap.
         */
        private int parts;

        public Builder(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        /** In dp. */
        public Builder setTextPadding(float padding) {
            // Stored in pixels; a span takes the value current when its part is added, so set this
            // before those parts.
            this.padding = padding * density;
            return this;
        }

        /** In dp. */
        public Builder setCornersRadius(float radius) {
            this.radius = radius * density;
            return this;
        }

        /** ALIGN_BASELINE, ALIGN_CENTER or ALIGN_TOP. */
        public Builder setTextAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        /** In dp. */
        public Builder setPartsSpacing(float spacing) {
            this.partsSpacing = spacing * density;
            return this;
        }

        public Builder addTextPart(CharSequence part) {
            appendSeparator();
            text.append(part);
            return this;
        }

        public Builder addTextPart(CharSequence part, int backgroundColor) {
            appendSeparator();
            int start = text.length();
            text.append(part);
            // The span covers exactly this part, and the exclusive flags keep text inserted at its
            // ends out of it.
            text.setSpan(new RoundedCornersBackgroundSpan(backgroundColor, padding, radius, alignment),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        private void appendSeparator() {
            // The first part gets no gap.
            if (parts++ == 0)
                return;
            int start = text.length();
            // A single space carries the Gap span, which turns it into partsSpacing pixels of
            // empty room.
            text.append(' ');
            text.setSpan(new Gap(partsSpacing), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public CharSequence build() {
            // Returns the builder's own text rather than a copy, so parts added later show in it.
            return text;
        }
    }

    /** An empty space of a set width between two parts. */
    private static class Gap extends ReplacementSpan {
        private final float width;

        Gap(float width) {
            this.width = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The gap takes the plain paint's metrics so it leaves the line height unchanged.
            if (fm != null)
                paint.getFontMetricsInt(fm);
            return Math.round(width);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }
    }
}
