/*
 * Builds a full-screen tour overlay and attaches it to the activity's decor view. The Builder
 * fills in the target, text, gravity and options. show() checks the single-use record and, after
 * the delay, attaches the overlay; dismiss() detaches it and records it as finished. onDraw covers
 * the view with the mask and clears a circle at the target's current position, while show() sets
 * margins on the content block so it sits beyond that circle. The listener and then
 * sequenceListener hear of each display and dismissal, and PrefsManager keyed by singleUseId holds
 * the finished state between runs.
 */
package com.ms.engage.tour;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;

/**
 * A tour step: darkens the screen except for a circle around its target, with a text and a
 * dismiss button placed by its gravity on the far side of the circle. It is GONE until shown and
 * again once dismissed. A single-use showcase is shown only until it has been dismissed once.
 */
public class MaterialShowcaseView extends FrameLayout {
    /**
     * Translucent black painted over the whole overlay before the hole is cut.
     */
    private static final int MASK_COLOR = 0xDD000000;

    private final Activity activity;
    /**
     * Paints with CLEAR, so the circle it draws makes those pixels transparent instead of
     * coloured.
     */
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout content;
    private final TextView contentText;
    private final TextView dismissButton;
    private Target target = Target.NONE;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int shapePadding = 10;
    private long delay;
    private boolean dismissOnTouch;
    private String singleUseId;
    private IShowcaseListener listener;
    /**
     * Package-visible so a sequence can set it; it is notified after listener on both display and
     * dismissal.
     */
    IShowcaseListener sequenceListener;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        // FrameLayout skips onDraw by default; without this the mask and the hole would never be
        // painted.
        setWillNotDraw(false);
        // CLEAR erases to transparency only within this view's own software layer; drawn straight
        // onto the window it would not let the screen show through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Hidden until the posted part of show() attaches it.
        setVisibility(GONE);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // At density 2.0 this is 48 px of padding around the text block, and half of it, 24 px,
        // sits above the button.
        int padding = dp(activity, 24);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        contentText = new TextView(activity);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(16);
        dismissButton = new TextView(activity);
        dismissButton.setTextColor(ContextCompat.getColor(activity, R.color.theme_color));
        dismissButton.setTypeface(Typeface.DEFAULT_BOLD);
        dismissButton.setPadding(0, padding / 2, 0, 0);
        dismissButton.setOnClickListener(v -> dismiss());
        content.addView(contentText);
        content.addView(dismissButton);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The overlay takes every touch; with dismissOnTouch a touch also dismisses it.
        setOnTouchListener((v, event) -> {
            if (dismissOnTouch)
                dismiss();
            return true;
        });
    }

    /**
     * Converts dp to pixels by the screen density, truncating; 24 dp at density 2.75 gives 66.
     */
    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Radius of the hole is half the target's larger side plus shapePadding; a 100×60 target with
     * padding 10 gives 50 + 10 = 60.
     */
    private int radius() {
        Rect bounds = target.getBounds();
        return Math.max(bounds.width(), bounds.height()) / 2 + shapePadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
        if (target != Target.NONE) {
            Point point = target.getPoint();
            int[] own = new int[2];
            // The target point is in screen coordinates; subtracting the overlay's own screen
            // position turns it into canvas coordinates, so the hole lines up even when the
            // overlay does not start at the screen's top-left.
            getLocationOnScreen(own);
            canvas.drawCircle(point.x - own[0], point.y - own[1], radius(), eraser);
        }
    }

    /** Shows the showcase after its delay; false when a single-use showcase was already seen. */
    boolean show() {
        // A finished record for singleUseId means it was dismissed before, so nothing is posted
        // and false is returned. Without an id no record is read.
        if (singleUseId != null && new PrefsManager(activity, singleUseId).getSequenceStatus() == Constants.SEQUENCE_FINISHED)
            return false;
        // Attaching is posted on the decor view, so even with zero delay it happens later; true is
        // returned before the overlay appears.
        activity.getWindow().getDecorView().postDelayed(() -> {
            // An activity that started closing during the delay gets nothing added.
            if (activity.isFinishing())
                return;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            if (target != Target.NONE) {
                Point point = target.getPoint();
                // Top gravity puts the content below the circle, with its top margin at the
                // circle's bottom edge.
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP)
                    params.topMargin = point.y + radius();
                else
                    params.bottomMargin = decor.getHeight() - point.y + radius();
            }
            content.setLayoutParams(params);
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setVisibility(VISIBLE);
            if (listener != null)
                listener.onShowcaseDisplayed(this);
            if (sequenceListener != null)
                sequenceListener.onShowcaseDisplayed(this);
        }, delay);
        return true;
    }

    void dismiss() {
        // Detaches the overlay if it is attached. The finished record and the callbacks follow
        // whether or not it was on screen.
        setVisibility(GONE);
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        if (singleUseId != null)
            new PrefsManager(activity, singleUseId).setSequenceStatus(Constants.SEQUENCE_FINISHED);
        if (listener != null)
            listener.onShowcaseDismissed(this);
        if (sequenceListener != null)
            sequenceListener.onShowcaseDismissed(this);
    }

    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        /** The showcase circles this view, wherever it is on screen when drawn. */
        public Builder setTarget(final View view) {
            // Bounds and centre are worked out anew on every call from the view's current screen
            // location, so a view that moved after setTarget is still circled where it now is.
            showcaseView.target = new Target() {
                @Override
                public Rect getBounds() {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                }

                @Override
                public Point getPoint() {
                    Rect bounds = getBounds();
                    return new Point(bounds.centerX(), bounds.centerY());
                }

                @Override
                public View getTargetView() {
                    return view;
                }
            };
            return this;
        }

        public Builder setGravity(int gravity) {
            showcaseView.gravity = gravity;
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder setContentText(String text) {
            showcaseView.contentText.setText(text);
            return this;
        }

        public Builder setDismissText(String text) {
            showcaseView.dismissButton.setText(text);
            return this;
        }

        /**
         * Milliseconds, as handed to postDelayed.
         */
        public Builder setDelay(int delay) {
            showcaseView.delay = delay;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        /**
         * Package-visible; returns the configured view without showing it, for a caller that shows
         * it later.
         */
        MaterialShowcaseView build() {
            return showcaseView;
        }

        /**
         * Starts show() and returns the view even when it was suppressed as already seen.
         */
        public MaterialShowcaseView show() {
            showcaseView.show();
            return showcaseView;
        }
    }
}
