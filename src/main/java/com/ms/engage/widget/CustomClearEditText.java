/*
 * Text field that shows a clear icon in its end compound slot only while the field is enabled,
 * allowed to show it, and holds text. A text watcher and the touch handler share the icon and the
 * optional listener. Each text change rechecks the icon and forwards the new text. A tap that
 * lifts on the icon empties the field and then reports the clearing.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button at its end while it holds text. The listener hears every text
 * change and each clearing through the button.
 */
public class CustomClearEditText extends AppCompatEditText {

    public interface CustomTouchListener {
        void didClearText(View view);

        void onEditTextChanged(String text);
    }

    /**
     * Stays null if the platform drawable cannot be loaded; every icon path then does nothing.
     */
    private final Drawable clearIcon;
    private boolean clearIconAllowed = true;
    private CustomTouchListener listener;

    public CustomClearEditText(Context context) {
        this(context, null);
    }

    public CustomClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public CustomClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearIcon != null) {
            // 20dp in pixels, e.g. density 2.0 gives 40px; setCompoundDrawablesRelative draws with
            // the drawable's own bounds, so they must be set here.
            int size = Math.round(20 * getResources().getDisplayMetrics().density);
            clearIcon.setBounds(0, 0, size, size);
        }
        // Fires on every edit, including setText("") from the clear tap, so onEditTextChanged("")
        // arrives before didClearText.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
                if (listener != null)
                    listener.onEditTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The superclass constructor may set text from XML before this watcher exists, so the icon
        // is computed once here.
        updateClearIcon();
    }

    public void setListener(CustomTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the clear button may show; it shows only while there is text.
     */
    public void setClearIconVisible(boolean visible) {
        clearIconAllowed = visible;
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = clearIcon != null && clearIconAllowed && isEnabled() && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Index 2 is the end slot, and 0, 1 and 3 are start, top and bottom; only the end slot
        // changes, so other compound drawables stay.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The identity check means the icon is on screen now; only the lift of a touch counts as a
        // tap.
        if (drawables[2] == clearIcon && clearIcon != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // The hit zone spans from the view's end edge inward, e.g. icon 40px + end padding
            // 16px + drawable padding 0 = 56px; a 400px-wide LTR field then takes x > 344.
            int iconZone = clearIcon.getBounds().width() + getPaddingEnd() + getCompoundDrawablePadding();
            // In RTL the end side is on the left, so the zone is measured from x = 0.
            boolean onIcon = rtl ? event.getX() < iconZone : event.getX() > getWidth() - iconZone;
            if (onIcon) {
                setText("");
                if (listener != null)
                    listener.didClearText(this);
                // Consuming the event keeps the base class from moving the cursor or opening the
                // keyboard for this tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
