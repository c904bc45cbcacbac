/*
 * Custom View that draws a pie from a PieData's single data set and handles taps and drags itself.
 * onDraw first computes a square oval from padding, extra offsets and the selection shift. It then
 * draws the slices with their gap lines, then the optional hole, then the value and label texts in
 * a second pass over the same angles, so the texts sit on top. Each slice's size comes from its
 * entry's absolute value over the absolute total. onTouchEvent turns a short press into a
 * selection toggle through sliceAt and a longer drag into a change of rotationAngle, and both
 * paths invalidate the view.
 */
package com.ms.engage.widget.piechart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A pie chart: one slice per entry of its data set, in the set's colours, each with its value
 * and label written on it. A tap on a slice selects it (it moves out a little) and tells the
 * listener; a drag turns the pie when rotation is on.
 */
public class PieChart extends View {

    /** A part of the chart that can be switched off (the description and the legend). */
    public static class Component {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private final Component description = new Component();
    private final Component legend = new Component();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    private PieData data;
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    /**
     * 270 degrees clockwise from three o'clock is twelve o'clock, so the first slice starts at the
     * top.
     */
    private float rotationAngle = 270f;
    /**
     * The hole and faded ring radii are percentages of the pie's radius.
     */
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int transparentCircleAlpha = 100;
    /**
     * Stored in dp and multiplied by density in computeOval.
     */
    private final float[] extraOffsets = new float[4];
    /**
     * Index of the slice drawn moved out, or -1 for none.
     */
    private int highlighted = -1;
    /**
     * downAngle is the touch angle at the press minus the rotation at that moment, so a drag can
     * keep the touched point under the finger.
     */
    private float downX, downY, downAngle;
    /**
     * Set once a drag passes the 8 dp threshold, so lifting the finger afterwards is not taken as
     * a tap.
     */
    private boolean rotating;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gapPaint.setColor(Color.WHITE);
        gapPaint.setStyle(Paint.Style.STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(10 * density);
        holePaint.setColor(Color.WHITE);
    }

    public Component getDescription() {
        return description;
    }

    public Component getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        // The old highlighted index may not exist in the new data, so the selection is cleared.
        highlighted = -1;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    /** Space in dp added around the pie: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Accepted for callers; a turn of this pie stops when the finger lifts. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** Radius of the faded ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    /** Accepted for callers; this chart has no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setEntryLabelColor(int color) {
        labelPaint.setColor(color);
    }

    /** Size in pixels. */
    public void setEntryLabelTextSize(float size) {
        labelPaint.setTextSize(size);
    }

    private float total() {
        float total = 0;
        for (PieEntry entry : data.getDataSet().getEntries())
            total += Math.abs(entry.getValue());
        return total;
    }

    private void computeOval() {
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
        // The pie is shrunk by the selection shift, so a highlighted slice moved out by that much
        // stays inside the view.
        float shift = data == null ? 0 : data.getDataSet().getSelectionShift() * density;
        // Example: a 400 x 300 px view with no padding or offsets and a 12 dp shift at density 2
        // gives a radius of 150 - 24 = 126 px; max keeps a tiny view from getting a negative
        // radius.
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2f - shift);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet().getEntries().isEmpty())
            return;
        computeOval();
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = total();
        // With all-zero values every sweep would divide by zero, so nothing is drawn.
        if (total <= 0)
            return;
        float radius = oval.width() / 2f;
        float cx = oval.centerX(), cy = oval.centerY();
        float shift = set.getSelectionShift() * density;
        gapPaint.setStrokeWidth(set.getSliceSpace() * density);
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(data.getValueTextSize() * density);

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            // Example: values 1, 1 and 2 give sweeps of 90, 90 and 180 degrees.
            float sweep = 360f * Math.abs(entries.get(i).getValue()) / total;
            double mid = Math.toRadians(angle + sweep / 2f);
            // The highlighted slice moves by the shift along its middle angle, straight out from
            // the centre.
            float dx = i == highlighted ? (float) Math.cos(mid) * shift : 0;
            float dy = i == highlighted ? (float) Math.sin(mid) * shift : 0;
            slicePaint.setColor(set.getColor(i));
            canvas.save();
            canvas.translate(dx, dy);
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            // The line on each slice's start edge separates it from the slice before; a single
            // slice has no edge to mark.
            if (gapPaint.getStrokeWidth() > 0 && entries.size() > 1) {
                double edge = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(edge) * radius, cy + (float) Math.sin(edge) * radius, gapPaint);
            }
            // Undoes the highlight shift before the next slice is drawn.
            canvas.restore();
            angle += sweep;
        }
        if (drawHole) {
            // The faded ring is drawn first, then the solid hole over its inner part; alpha is set
            // back so the solid hole is opaque.
            holePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, holePaint);
            holePaint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, holePaint);
        }

        angle = rotationAngle;
        // With a hole, the text sits halfway between the hole edge and the rim; at 50 percent that
        // is 0.75 of the radius.
        float textRadius = drawHole ? radius * (1 + holeRadiusPercent / 100f) / 2f : radius * 0.65f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = 360f * Math.abs(entry.getValue()) / total;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            // Example in percent mode: a value of 1 out of a total of 4 gives 25.
            float value = usePercentValues ? 100f * Math.abs(entry.getValue()) / total : entry.getValue();
            // Zero-value slices get no text.
            if (sweep > 0) {
                canvas.drawText(data.getValueFormatter().getFormattedValue(value), x, y, valuePaint);
                // The label goes one label text size below the value.
                if (entry.getLabel() != null && !entry.getLabel().isEmpty())
                    canvas.drawText(entry.getLabel(), x, y + labelPaint.getTextSize(), labelPaint);
            }
            angle += sweep;
        }
    }

    /** The index of the slice at a point, or -1. */
    private int sliceAt(float x, float y) {
        if (data == null)
            return -1;
        // Recomputed so the hit test matches the current size; it does not include the highlight
        // shift.
        computeOval();
        float dx = x - oval.centerX(), dy = y - oval.centerY();
        // A touch outside the rim, or inside the hole when one is drawn, hits no slice.
        if (Math.hypot(dx, dy) > oval.width() / 2f)
            return -1;
        if (drawHole && Math.hypot(dx, dy) < oval.width() / 2f * holeRadiusPercent / 100f)
            return -1;
        // atan2 with y growing downward measures clockwise from three o'clock, like the arcs drawn
        // in onDraw.
        float touch = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Angle of the touch from the first slice's start, brought into 0..360. Example: rotation
        // 270 and a touch at three o'clock (0) give (-270 + 360) % 360 = 90.
        float offset = ((touch - rotationAngle) % 360f + 360f) % 360f;
        float total = total();
        float angle = 0;
        List<PieEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            angle += 360f * Math.abs(entries.get(i).getValue()) / total;
            // A touch on a boundary goes to the earlier slice; with sweeps of 90, 90 and 180, an
            // offset of 90 selects slice 0.
            if (offset <= angle)
                return i;
        }
        // Reached only if rounding leaves the offset above the last running sum.
        return -1;
    }

    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                computeOval();
                // The oval is computed first, so the angle is taken around the current centre.
                downAngle = angleOf(downX, downY) - rotationAngle;
                rotating = false;
                // Claiming the press is what lets the move and up events reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement of less than 8 dp from the press still counts as a tap.
                if (rotationEnabled && Math.hypot(event.getX() - downX, event.getY() - downY) > 8 * density) {
                    rotating = true;
                    // Keeps a scrolling parent from taking over the gesture once the pie is
                    // turning.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Example: a press at 0 degrees with rotation 270 gives downAngle -270; moving
                    // the finger to 90 sets the rotation to 360, turning the pie a quarter turn
                    // with the finger.
                    rotationAngle = angleOf(event.getX(), event.getY()) - downAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!rotating && highlightPerTap) {
                    int slice = sliceAt(event.getX(), event.getY());
                    // Tapping the highlighted slice again clears it; a tap outside the ring or in
                    // the hole gives -1 and also clears it.
                    highlighted = slice == highlighted ? -1 : slice;
                    invalidate();
                    if (listener != null) {
                        if (highlighted >= 0)
                            listener.onValueSelected(data.getDataSet().getEntries().get(highlighted), new Highlight(highlighted));
                        else
                            listener.onNothingSelected();
                    }
                    // Lets click listeners and accessibility services see the tap.
                    performClick();
                }
                return true;
        }
        // Other actions, such as cancel, get the default View handling.
        return super.onTouchEvent(event);
    }
}
