/*
 * Builds placeholder drawables that fill a circle or rounded square and centre a text on it. Every
 * public factory goes through create, which asks iconName whether the text names a string resource
 * with "fa_" in its name. If it does, the drawable shows that resource's string in the Font
 * Awesome font picked from the name's prefix; otherwise it shows the text itself in the default or
 * bold system font. Fonts loaded from assets are cached in a shared map.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ms.engage.R;

import java.util.HashMap;

/**
 * A coloured square, rounded square or circle with a short text or a Font Awesome glyph in its
 * middle, used as a placeholder picture. An icon is named as its string resource ("far_fa_folder",
 * "pkg:string/far_fa_folder" or the resource number); any other text is drawn as it is.
 */
public class TextDrawable extends Drawable {

    /** Photo shape that draws a circle; the others draw a rounded square. */
    public static final int SHAPE_CIRCLE = 2;
    private static final String OLD_FONT_ASSET = "fontawesome-webfont.ttf";
    /**
     * Shared by all instances; getAssetFont guards it with the class lock, so each asset is read
     * once.
     */
    private static final HashMap<String, Typeface> assetFonts = new HashMap<>();

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String text;
    private final int size;
    private final int shape;

    /**
     * Paints are set once here; text align CENTER lets draw pass the bounds' centre x directly.
     */
    private TextDrawable(String text, Typeface typeface, double textSize, int textColor, int size, int bgColor, int shape) {
        this.text = text;
        this.size = size;
        this.shape = shape;
        background.setColor(bgColor);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize((float) textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static TextDrawable createDrawable(Context context, String text, double textSize, int textColor, int size, int bgColor) {
        return create(context, text, textSize, textColor, size, bgColor, SHAPE_CIRCLE, true);
    }

    /**
     * The colour arguments come in the order bgColor, size, textColor here, unlike the first
     * overload's textColor, size, bgColor; plain text is always bold.
     */
    public static TextDrawable createDrawable(Context context, String text, double textSize, int bgColor, int size, int textColor, int shape, boolean flag) {
        return create(context, text, textSize, textColor, size, bgColor, shape, true);
    }

    /**
     * Same argument order as the overload above, with the plain system font for non-icon text.
     */
    public static TextDrawable createDrawableWithoutBold(Context context, String text, double textSize, int bgColor, int size, int textColor, int shape, boolean flag) {
        return create(context, text, textSize, textColor, size, bgColor, shape, false);
    }

    public static TextDrawable createDrawableWithoutBold(Context context, String text, int textSize, int bgColor, int size, int textColor, int shape, boolean flag) {
        return createDrawableWithoutBold(context, text, (double) textSize, bgColor, size, textColor, shape, flag);
    }

    /**
     * A circle in the colour of the given colour resource, with the text in bold white.
     */
    public static TextDrawable createDrawableChat(Context context, String text, double textSize, int colorResId, int size) {
        return create(context, text, textSize, ContextCompat.getColor(context, R.color.white), size,
                ContextCompat.getColor(context, colorResId), SHAPE_CIRCLE, true);
    }

    /**
     * An icon's typeface from getFont replaces the bold choice, so bold only affects plain text.
     */
    private static TextDrawable create(Context context, String text, double textSize, int textColor, int size, int bgColor, int shape, boolean bold) {
        String iconName = iconName(context, text);
        String shown = text;
        Typeface typeface = bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        if (iconName != null) {
            Resources res = context.getResources();
            // shown becomes the resource's string, which is the glyph the icon font draws.
            shown = res.getString(res.getIdentifier(iconName, "string", context.getPackageName()));
            typeface = getFont(context, iconName);
        }
        return new TextDrawable(shown, typeface, textSize, textColor, size, bgColor, shape);
    }

    /**
     * The entry name of the string resource that text names, or null when it names none.
     */
    private static String iconName(Context context, String text) {
        // Null or empty text is drawn as it is.
        if (text == null || text.isEmpty())
            return null;
        Resources res = context.getResources();
        try {
            // All-digit text is taken as a resource number. A number with no resource, or one too
            // large for an int such as 9999999999, falls back to drawing the digits.
            if (text.matches("\\d+"))
                return res.getResourceEntryName(Integer.parseInt(text));
        } catch (Resources.NotFoundException | NumberFormatException e) {
            return null;
        }
        // Drops any package and type prefix, so "pkg:string/far_fa_folder" becomes
        // "far_fa_folder"; a plain word like "AB" has no "fa_" and is drawn as text.
        String name = text.substring(text.lastIndexOf('/') + 1);
        return name.contains("fa_") && res.getIdentifier(name, "string", context.getPackageName()) != 0 ? name : null;
    }

    /**
     * The font of an icon, told by the style prefix of its name: fas solid, far regular, fal light;
     * brand and older icons use the older Font Awesome font of the assets.
     */
    public static Typeface getFont(Context context, String iconName) {
        // Null gives an empty name and so the asset font, as does the empty style TextAwesome uses
        // for the older font.
        String name = iconName == null ? "" : iconName.substring(iconName.lastIndexOf('/') + 1);
        if (name.startsWith("fas"))
            return ResourcesCompat.getFont(context, R.font.fa_solid_900);
        if (name.startsWith("far"))
            return ResourcesCompat.getFont(context, R.font.fa_regular_400);
        if (name.startsWith("fal"))
            return ResourcesCompat.getFont(context, R.font.fa_light_300);
        // Any other prefix, fab included, lands here.
        return getAssetFont(context, OLD_FONT_ASSET);
    }

    public static Typeface getSystemFont(Context context, String iconName) {
        return getFont(context, iconName);
    }

    /**
     * Synchronized because the cache map is shared and HashMap is not thread-safe; the first call
     * for an asset reads the file, and later calls reuse the Typeface.
     */
    static synchronized Typeface getAssetFont(Context context, String asset) {
        Typeface typeface = assetFonts.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            assetFonts.put(asset, typeface);
        }
        return typeface;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        rect.set(b);
        // drawOval fills the bounds, so non-square bounds give an ellipse.
        if (shape == SHAPE_CIRCLE) {
            canvas.drawOval(rect, background);
        } else {
            // Corner radius is an eighth of the shorter side: 96 px bounds give 12 px corners.
            float radius = Math.min(b.width(), b.height()) / 8f;
            canvas.drawRoundRect(rect, radius, radius, background);
        }
        // Centres the glyph box vertically. Ascent is negative, so with ascent -30 and descent 10
        // the baseline sits 10 px below the centre.
        float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, b.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The natural size is a size-by-size square.
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter go to both paints so the background and the text change
        // together.
        background.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle or the rounded corners is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
