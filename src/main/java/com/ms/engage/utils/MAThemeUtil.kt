/*
 * Applies the app's colors to Android views, drawables, dialogs and the status bar. The base
 * colors come from R.color.theme_color and theme_color_dark through getThemeColor and
 * getThemeColorDark. In light mode, branding colors from ConfigurationCache.brandingColorHashmap
 * override them where a key is available. Helpers work in one of three ways: they set a color
 * filter or tint on an existing drawable, they build a ColorStateList or StateListDrawable, or
 * they recolor the children of a view's existing selector background in place. The in-place
 * helpers depend on that background having a DrawableContainer constant state with children in a
 * fixed order; any other layout fails with ClassCastException or an index error. Drawables
 * inflated from the same resource share one constant state, so those edits reach every view that
 * shares it.
 */
package com.ms.engage.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity

object MAThemeUtil {

    fun setSlideMenuStateSelector(context: Context, view: View) {
        // Expects a selector background with at least three ColorDrawable children. All three get
        // the same selected-item color, so the item looks the same in every state.
        val drawableContainerState = view.background.constantState as DrawableContainer.DrawableContainerState
        val drawableItems: Array<Drawable?> = drawableContainerState.children
        val selectedDrawableNormal = drawableItems[0] as ColorDrawable
        val selectedDrawableSelected = drawableItems[1] as ColorDrawable
        val selectedDrawableDisabled = drawableItems[2] as ColorDrawable
        selectedDrawableNormal.color = ContextCompat.getColor(context, R.color.sliding_menu_list_item_bg_selected)
        selectedDrawableSelected.color = ContextCompat.getColor(context, R.color.sliding_menu_list_item_bg_selected)
        selectedDrawableDisabled.color = ContextCompat.getColor(context, R.color.sliding_menu_list_item_bg_selected)
    }

    fun setThemeColorSeekColor(seekbar: SeekBar) {
        // MULTIPLY multiplies each pixel by the theme color, so white parts take the theme color
        // and darker parts stay darker. Both the track and the thumb are filtered.
        seekbar.progressDrawable.colorFilter = PorterDuffColorFilter(getThemeColor(seekbar.context), PorterDuff.Mode.MULTIPLY)
        seekbar.thumb.colorFilter = PorterDuffColorFilter(getThemeColor(seekbar.context), PorterDuff.Mode.MULTIPLY)
    }

    fun setSwitchColor(v: SwitchCompat) {
        val color = getThemeColor(v.context)
        // Alpha 77 of 255 is about 30% opacity. For a theme color of 0xFF1976D2, the track color
        // becomes 0x4D1976D2, which has the same alpha as the unchecked track color below.
        val trackColor = Color.argb(77, Color.red(color), Color.green(color), Color.blue(color))
        val emptyTrackColor = Color.parseColor("#4D000000")

        // ColorStateList returns the first spec that matches. The empty spec matches every state,
        // so it must come last: a checked switch gets the theme color and any other state gets the
        // second color.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())

        DrawableCompat.setTintList(v.thumbDrawable, ColorStateList(states, intArrayOf(color, Color.WHITE)))
        DrawableCompat.setTintList(v.trackDrawable, ColorStateList(states, intArrayOf(trackColor, emptyTrackColor)))
    }

    fun setPinBoxColor(view: TextView) {
        val drawableContainerState = view.background.constantState as DrawableContainer.DrawableContainerState
        val drawableItems: Array<Drawable?> = drawableContainerState.children
        // Index 0 is taken as the selected shape and index 1 as the normal shape. Both get a 2dp
        // stroke in the theme color, so the box border looks the same whether or not it is
        // selected.
        val selectedDrawable = drawableItems[0] as GradientDrawable
        val normalDrawable = drawableItems[1] as GradientDrawable
        selectedDrawable.setStroke(UiUtility.dpToPx(view.context, 2f), getThemeColor(view.context))
        normalDrawable.setStroke(UiUtility.dpToPx(view.context, 2f), getThemeColor(view.context))
    }

    fun setThemeColorStateSelector(view: View) {
        val color = getThemeColor(view.context)
        // The pressed color is the same theme color as the normal one, so pressing only changes
        // anything when the view is disabled.
        val colorPressed = getThemeColor(view.context)
        val colorDisabled = ContextCompat.getColor(view.context, R.color.grey)

        val drawable = StateListDrawable()
        // The specs are checked in order: enabled and not pressed, then enabled and pressed, then
        // disabled in grey.
        drawable.addState(intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled), ColorDrawable(color))
        drawable.addState(intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled), ColorDrawable(colorPressed))
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), ColorDrawable(colorDisabled))

        view.background = drawable
    }

    fun setViewThemeDarkBackground(view: View) {
        view.setBackgroundColor(getThemeColorDark(view.context))
    }

    fun setPinBtnColor(view: View) {
        // SRC_IN keeps the background's own alpha, so the shape and rounded corners stay, and
        // replaces every visible pixel with the dark theme color.
        view.background.colorFilter = KUtility.geColorFilter(getThemeColorDark(view.context), BlendModeCompat.SRC_IN)
    }

    fun setButtonBackgroundColor(view: View, context: Context) {
        // The branding color is parsed only in light mode and only when KUtility reports the key
        // as available. Otherwise the theme color is drawn over the background with SRC_ATOP.
        if (!KUtility.isDarkModeOn(context) && KUtility.isColorValueAvailable("action_btn_primary_color")) {
            view.background.colorFilter = PorterDuffColorFilter(Color.parseColor(ConfigurationCache.brandingColorHashmap["action_btn_primary_color"]), PorterDuff.Mode.SRC_ATOP)
        } else {
            view.background.colorFilter = PorterDuffColorFilter(getThemeColor(context), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. OR-ing it in keeps the other visibility
     * flags and asks for dark status bar icons.
     */
    @RequiresApi(23)
    fun setStatusBarIconColor(activity: Activity) {
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setStatusBarIconDarkColor(activity: Activity, color: Int) {
        // In portal apps the icon shade follows the contrast of the given color. A black contrast
        // color sets the light-status-bar flag, which gives dark icons. Any other contrast clears
        // only that bit with and/inv. The first two branches both set the flag, so the stored
        // "Selected App" value does not change the outcome. Non-portal apps always get dark icons.
        if (activity.resources.getBoolean(R.bool.isPortalApp)) {
            val contrastColor: Int = UiUtility.getContrastColor(color)
            val settingObj = SettingPreferencesUtility.get(activity)
            val selectedApp: String? = settingObj.getString("Selected App", null)
            if (selectedApp == null && contrastColor == Color.BLACK) {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (contrastColor == Color.BLACK) {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else {
            activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun setChatBtnThemeColor(context: Context, view: View) {
        val drawableContainerState = view.background.constantState as DrawableContainer.DrawableContainerState
        val drawableItems: Array<Drawable?> = drawableContainerState.children
        val selectedDrawable = drawableItems[0] as GradientDrawable
        // Fills child 0 of the background selector. The branding action color is used only in
        // light mode with a non-null, non-empty map that contains the key; otherwise the theme
        // color is used.
        selectedDrawable.setColor(if (!KUtility.isDarkModeOn(context) && !(ConfigurationCache.brandingColorHashmap == null || ConfigurationCache.brandingColorHashmap.isEmpty()) && ConfigurationCache.brandingColorHashmap.containsKey("action_btn_primary_color")) Color.parseColor(ConfigurationCache.brandingColorHashmap
            .get("action_btn_primary_color")) else ContextCompat.getColor(context, R.color.theme_color))
    }

    fun setEdittextCursorDrawable(view: EditText) {
        // textCursorDrawable is available only from API 29. The color comes from
        // BaseActivity.baseIntsance rather than the view's own context, and the !! throws if get()
        // returns null. The cast assumes the cursor is a GradientDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (view.textCursorDrawable != null) {
                val gradientDrawable = view.textCursorDrawable as GradientDrawable
                gradientDrawable.setColor(getThemeColor(BaseActivity.baseIntsance.get()!!))
                view.textCursorDrawable = gradientDrawable
            }
        }
    }

    fun setBtnColorStateList(context: Context, color: Int, disablecolor: Int): ColorStateList {
        // Enabled is listed before disabled, so an enabled view takes the first color.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )
        // In light mode the branding action color replaces the color argument. The disabled color
        // is always used as given.
        val colors = if (!KUtility.isDarkModeOn(context) && KUtility.isColorValueAvailable("action_btn_primary_color"))
            intArrayOf(Color.parseColor(ConfigurationCache.brandingColorHashmap["action_btn_primary_color"]), disablecolor)
        else
            intArrayOf(color, disablecolor)
        return ColorStateList(states, colors)
    }

    fun getButtonTextColor(context: Context): Int {
        // Falls back to white when dark mode is on or the branding text color is missing.
        return if (!KUtility.isDarkModeOn(context) && KUtility.isColorValueAvailable("action_btn_primary_text_color"))
            Color.parseColor(ConfigurationCache.brandingColorHashmap["action_btn_primary_text_color"])
        else
            ContextCompat.getColor(context, R.color.white)
    }

    fun getLinkTextColor(context: Context): Int {
        // Falls back to R.color.home_text_color when dark mode is on or there is no branding link
        // color.
        return if (!KUtility.isDarkModeOn(context) && KUtility.isColorValueAvailable("links_color"))
            Color.parseColor(ConfigurationCache.brandingColorHashmap["links_color"])
        else
            ContextCompat.getColor(context, R.color.home_text_color)
    }

    fun setTextViewColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }

    fun setTextViewThemeColor(view: TextView) {
        view.setTextColor(getThemeColor(view.context))
    }

    fun setDialogTitleColor(ssoDomainURLDialog: AppCompatDialog, title: String) {
        val color = getThemeColor(ssoDomainURLDialog.context)
        val foregroundColorSpan = ForegroundColorSpan(color)
        val abSpannableString = SpannableStringBuilder(title)
        // The span covers the whole title from 0 to title.length. An empty title gives an empty
        // span and a plain title.
        abSpannableString.setSpan(foregroundColorSpan, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssoDomainURLDialog.setTitle(abSpannableString)
    }

    fun setViewBackgroundThemeColor(view: View) {
        view.background.colorFilter = PorterDuffColorFilter(getThemeColor(view.context), PorterDuff.Mode.SRC_ATOP)
    }

    fun setViewBackgroundColor(view: View, color: Int) {
        view.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setSearchBtnTheme(searchContainer: LinearLayout?) {
        // A null container is ignored. The three child ids must exist inside it, otherwise
        // findViewById returns null and the property access throws.
        if (searchContainer != null) {
            val bgDrawable = searchContainer.findViewById<View>(R.id.searchContainer).background
            // The cast assumes the searchContainer background is a GradientDrawable.
            val gradientDrawable = bgDrawable as GradientDrawable
            gradientDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(searchContainer.context, R.color.search_bg_color), PorterDuff.Mode.SRC_ATOP)
            val searchIcon = searchContainer.findViewById<TextView>(R.id.searchIcon)
            searchIcon.setTextColor(ContextCompat.getColor(searchContainer.context, R.color.search_hint_color))
            val search_editText = searchContainer.findViewById<TextView>(R.id.filter_edit_text)
            search_editText.setTextColor(ContextCompat.getColor(searchContainer.context, R.color.search_hint_color))
        }
    }


    fun setProgressBarColor(view: ProgressBar) {
        // Only the indeterminate drawable is recolored, so determinate progress keeps its own
        // colors.
        val progressDrawable = view.indeterminateDrawable
        progressDrawable.colorFilter = PorterDuffColorFilter(getThemeColor(view.context), PorterDuff.Mode.SRC_IN)
    }

    /**
     * A single shared array with enabled first and disabled second. It is used by
     * getLastBtnColorState and exposed through states.
     */
    private val enabledStateSpecs = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_enabled)
    )

    /**
     * Returns the same array instance each time, so a caller that edits it changes the specs for
     * every later color list.
     */
    val states: Array<IntArray>
        get() = enabledStateSpecs

    fun getLastBtnColorState(color: Int, disablecolor: Int): ColorStateList {
        // Color order follows enabledStateSpecs: the first color for enabled, the second for
        // disabled.
        val colors = intArrayOf(color, disablecolor)
        return ColorStateList(enabledStateSpecs, colors)
    }


    fun setThemeToEventBtnFeed(textView: TextView, context: Context) {
        // The text selector is applied before the background is recolored.
        setThemColorTextSelector(textView)
        // Expects at least four GradientDrawable children, in the order selected-normal,
        // selected-pressed, normal, disabled.
        val drawableContainerState = textView.background.constantState as DrawableContainer.DrawableContainerState
        val btnEventDrawableItems: Array<Drawable?> = drawableContainerState.children
        val btnEventDrawableSelectedNormal = btnEventDrawableItems[0] as GradientDrawable
        val btnEventDrawableSelectedPressed = btnEventDrawableItems[1] as GradientDrawable
        val btnEventDrawableNormal = btnEventDrawableItems[2] as GradientDrawable
        val btnEventDrawableDisabled = btnEventDrawableItems[3] as GradientDrawable
        btnEventDrawableSelectedNormal.setColor(getThemeColor(context))
        btnEventDrawableSelectedPressed.setColor(getThemeColor(context))
        btnEventDrawableNormal.setColor(getThemeColor(context))
        // The disabled child gets a cardWhite fill but still a theme-colored stroke, so a disabled
        // button appears as a theme-outlined light box.
        btnEventDrawableDisabled.setColor(ContextCompat.getColor(context, R.color.cardWhite))
        btnEventDrawableSelectedNormal.setStroke(UiUtility.dpToPx(context, 1f), getThemeColor(context))
        btnEventDrawableSelectedPressed.setStroke(UiUtility.dpToPx(context, 1f), getThemeColor(context))
        btnEventDrawableNormal.setStroke(UiUtility.dpToPx(context, 1f), getThemeColor(context))
        btnEventDrawableDisabled.setStroke(UiUtility.dpToPx(context, 1f), getThemeColor(context))
    }

    fun createColorStateList(textView: TextView, isProfileText: Boolean = false) {
        // Index 0 is the default color and indexes 1–3 are the focused, pressed and selected
        // colors, matching the order of states below.
        val color = IntArray(4)
        // With isProfileText true, the default color equals the selected color, so the text never
        // changes color between states.
        color[0] = ContextCompat.getColor(textView.context, if (isProfileText) R.color.menu_label_text_color_selected else R.color.menu_label_text_color)
        color[1] = ContextCompat.getColor(textView.context, R.color.menu_label_text_color_selected)
        color[2] = ContextCompat.getColor(textView.context, R.color.menu_label_text_color_selected)
        color[3] = ContextCompat.getColor(textView.context, R.color.menu_label_text_color_selected)
        // The first spec matches only when the view is not selected, not pressed and not focused.
        // Any of those three states falls through to the selected color.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_selected, -android.R.attr.state_pressed, -android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected)
        )
        textView.setTextColor(ColorStateList(states, color))
    }

    fun createSlideIconColorStateList(textView: TextView) {
        // Same four-state layout as createColorStateList, but with the menu icon colors and no
        // profile option.
        val color = IntArray(4)
        color[0] = ContextCompat.getColor(textView.context, R.color.menu_icon_text_color)
        color[1] = ContextCompat.getColor(textView.context, R.color.menu_icon_text_color_selected)
        color[2] = ContextCompat.getColor(textView.context, R.color.menu_icon_text_color_selected)
        color[3] = ContextCompat.getColor(textView.context, R.color.menu_icon_text_color_selected)
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_selected, -android.R.attr.state_pressed, -android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected)
        )
        textView.setTextColor(ColorStateList(states, color))
    }

    fun setTabLayoutColor(context: Context, tablayout: TabLayout) {
        // Uses the dark theme color as the tab strip background.
        tablayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_dark))
        tablayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.tab_indicator_color))

        // Set the default and selected tab text colors
        tablayout.setTabTextColors(
            ContextCompat.getColor(context, R.color.default_tab_text_color),
            ContextCompat.getColor(context, R.color.selected_tab_text_color)
        )
    }

    fun setRadioColor(radiobutton1: RadioButton) {
        // ColorStateList.valueOf gives one color for every state, so checked and unchecked buttons
        // share the theme tint.
        radiobutton1.buttonTintList = ColorStateList.valueOf(getThemeColor(radiobutton1.context))
    }

    fun setCheckBoxColor(radiobutton1: CheckBox) {
        // Same single-color tint as setRadioColor, applied to a CheckBox.
        radiobutton1.buttonTintList = ColorStateList.valueOf(getThemeColor(radiobutton1.context))
    }

    fun setRatingBarColor(ratingBar: RatingBar) {
        // Assumes the rating bar's progress drawable is a LayerDrawable with at least three
        // layers: background stars, secondary progress, then rating stars.
        val stars = ratingBar.progressDrawable as LayerDrawable
        //Color for the background stars
        DrawableCompat.setTint(stars.getDrawable(0), ContextCompat.getColor(ratingBar.context, R.color.grey_about))
        //Color for the secondary progress
        DrawableCompat.setTint(stars.getDrawable(1), ContextCompat.getColor(ratingBar.context, R.color.transparentColor))
        //Color for the stars that show the rating
        DrawableCompat.setTint(stars.getDrawable(2), ContextCompat.getColor(ratingBar.context, R.color.theme_color))
    }

    fun setThemColorTextSelector(view: TextView) {
        // A pressed view gets white text. Otherwise an enabled view gets the theme color. A
        // disabled, unpressed view matches neither spec and takes the list's default color.
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled))
        val colors = intArrayOf(Color.WHITE, getThemeColor(view.context))
        view.setTextColor(ColorStateList(states, colors))
    }

    fun setThemeColorTextWhiteSelector(view: TextView) {
        // Selected text uses the theme color, and any other enabled text uses the chat compose
        // color.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_enabled))
        val colors = intArrayOf(getThemeColor(view.context), ContextCompat.getColor(view.context, R.color.chat_bottom_compose_color))
        view.setTextColor(ColorStateList(states, colors))
    }

    fun setThemeColorToTextInputLayout(context: Context, layout: TextInputLayout) {
        // The hint uses the theme color in every state.
        layout.setHintTextColor(ColorStateList.valueOf(getThemeColor(context)))
        // The first color is for the idle box stroke. The three theme entries line up with the
        // focused, pressed and selected specs below.
        val boxColor = intArrayOf(
            ContextCompat.getColor(context, R.color.login_text_color),
            getThemeColor(context),
            getThemeColor(context),
            getThemeColor(context)
        )
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_selected, -android.R.attr.state_pressed, -android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected)
        )
        layout.setBoxStrokeColorStateList(ColorStateList(states, boxColor))

        // On API 29 and later, both editText and its cursor drawable must be non-null, or the !!
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val drawable: Drawable? = layout.editText!!.textCursorDrawable
            drawable!!.colorFilter = PorterDuffColorFilter(getThemeColor(context), PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun setUnreadCountColor(context: Context, view: TextView) {
        // The fill comes from unreadCountColor. The stroke below is dark when the theme color's
        // contrast color is black, and white otherwise.
        view.setTextColor(ContextCompat.getColor(context, R.color.unread_count_text_color))
        val bgDrawable = view.background
        val gradientDrawable = bgDrawable as GradientDrawable
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.unreadCountColor))
        gradientDrawable.setStroke(1.px, ContextCompat.getColor(context, if (UiUtility.getContrastColor(getThemeColor(context)) == Color.BLACK) R.color.black_dark else R.color.white))
    }

    fun setThemeSelectorBackground(view: View) {
        // Uses the shared enabled/disabled specs: the compose action color when enabled, grey when
        // disabled.
        view.backgroundTintList = getLastBtnColorState(ContextCompat.getColor(view.context, R.color.compose_final_action_color), ContextCompat.getColor(view.context, R.color.grey))
    }

    /**
     * The base color that most helpers here read. It depends on the context's resources and on
     * night mode.
     */
    fun getThemeColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.theme_color)
    }

    fun getThemeColorDark(context: Context): Int {
        return ContextCompat.getColor(context, R.color.theme_color_dark)
    }

    fun getProgressDrawable(context: Context): Drawable {
        // The background's paint ends as a 1px STROKE, because the later style assignment replaces
        // FILL, so it draws only an outline.
        val backgroundShape = ShapeDrawable()
        backgroundShape.paint.style = Paint.Style.FILL
        backgroundShape.paint.color = Color.parseColor("#c8d8f3")
        backgroundShape.paint.style = Paint.Style.STROKE
        backgroundShape.paint.strokeWidth = 1f
        backgroundShape.paint.color = Color.parseColor("#c8d8f3")
        val progressShape = ShapeDrawable()
        progressShape.paint.style = Paint.Style.FILL
        progressShape.paint.color = getThemeColor(context)
        // ClipDrawable shows a share of the theme-colored fill from the left, based on its level
        // from 0 to 10000. At level 5000, for example, the left half is filled.
        val progress = ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // The progress layer is drawn first and the outline on top, so the border stays visible
        // over the fill.
        return LayerDrawable(arrayOf(progress, backgroundShape))
    }

    fun updateDialogBtnColor(alertDialog: AlertDialog, positiveColor: Int, negativeColor: Int) {
        // getButton returns null until the dialog has been created, for example by show(). The
        // null checks then simply skip the missing button.
        val positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (positiveBtn != null) {
            positiveBtn.setTextColor(positiveColor)
            // Turning off all-caps keeps the button labels in their given case.
            positiveBtn.isAllCaps = false
        }
        val negetiveBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        if (negetiveBtn != null) {
            negetiveBtn.setTextColor(negativeColor)
            negetiveBtn.isAllCaps = false
        }

    }

    fun setAlertDialogTitleColor(alertDialog: AlertDialog, title: String) {

        // Colors the whole title with the theme color taken from the dialog's context, like
        // setDialogTitleColor does for AppCompatDialog.
        val foregroundColorSpan = ForegroundColorSpan(getThemeColor(alertDialog.context))
        val abSpannableString = SpannableStringBuilder(title)
        abSpannableString.setSpan(foregroundColorSpan, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        alertDialog.setTitle(abSpannableString)
    }


}
