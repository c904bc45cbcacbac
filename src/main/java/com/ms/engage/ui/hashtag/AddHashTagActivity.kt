/*
 * Screen for adding a hashtag, with a toolbar carrying a Save text action, a category row whose
 * clicks go to QuestionsClickRouter, and a color swatch that opens a color picker dialog. The
 * chosen color lives in selectedColor. It is seeded with a default in init and replaced by
 * onColorSelected when the dialog reports a pick. Chosen categories come back through
 * onActivityResult, read from Cache.tempSelectedHashTagCategories. The back key, the home item and
 * a click on action_btn all finish the screen through closeScreen.
 */
package com.ms.engage.ui.hashtag

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.feed.questions.QuestionsClickRouter
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.colorpicker.ColorDialog
import com.ms.engage.widget.colorpicker.ColorShape
import com.ms.engage.widget.colorpicker.ColorUtils

import java.lang.ref.WeakReference

class AddHashTagActivity : EngageBaseActivity(), ColorDialog.OnColorSelectedListener {

    /**
     * Color the swatch shows and the picker opens preselected on; it is overwritten on every pick.
     */
    private var selectedColor: Int = 0
    lateinit var headerBar: MAToolBar
    /**
     * Set in onCreate, and init reads it to hand the toolbar this activity as an AppCompatActivity
     * and as its click listener.
     */
    lateinit var instance: WeakReference<AddHashTagActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init, because init dereferences instance immediately.
        instance = WeakReference(this)
        setContentView(R.layout.add_hash_tag_activity)
        init()
    }

    fun init() {
        val toolbarLayout = findViewById<Toolbar?>(R.id.toolbar)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, toolbarLayout)
        headerBar.removeAllActionViews()
        headerBar.setActivityName(
            "Add Hashtag", instance.get() as AppCompatActivity, true
        )
        headerBar.setLastActionTextBtn(
            R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener
        )
        findViewById<RelativeLayout?>(R.id.rlSelectCategory).setOnClickListener(
            QuestionsClickRouter(this, 1)
        )
        findViewById<LinearLayout?>(R.id.llSelectedColor).setOnClickListener { view ->
            openColorPicker(this, view)
        }
        // Default swatch color, shown before any pick is made.
        selectedColor = Color.parseColor("#ffa000")
        ColorUtils.setColorViewValue(
            findViewById<ImageView>(R.id.ivSelectedColor),
            selectedColor,
            false,
            ColorShape.SQUARE
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for HASH_TAG_CATEGORY is handled here; every other result goes
        // to super.
        if (requestCode == HASH_TAG_CATEGORY && resultCode == RESULT_OK) {
            var categories = Cache.tempSelectedHashTagCategories.toString()
            // A list-like string form such as [Travel, Food] is shown as Travel, Food. Brackets
            // inside category names are stripped as well.
            if (categories.contains("[") || categories.contains("]")) {
                categories = categories.replace("[", "").replace("]", "")
            }
            findViewById<TextView>(R.id.tvCategories).text = categories
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun closeScreen() {
        // Inherited flag, set before finishing on every exit path.
        isActivityPerformed = true
        finish()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is consumed; every other key returns false.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                closeScreen()
                return true
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The base handling runs first, then the screen closes.
                super.onOptionsItemSelected(item)
                closeScreen()
                return true
            }
        }
        return false
    }


    /**
     * Only a view with id action_btn reacts, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.action_btn -> {
                closeScreen()
            }
        }
    }

    /**
     * ColorDialog callback; tag is ignored and the swatch is redrawn in the same square shape as
     * init.
     */
    override fun onColorSelected(newColor: Int, tag: String?) {
        selectedColor = newColor
        ColorUtils.setColorViewValue(
            findViewById<ImageView>(R.id.ivSelectedColor),
            newColor,
            false,
            ColorShape.SQUARE
        )
    }

    companion object {
        const val TAG: String = "AddHashTagActivity"
        /**
         * Request code compared in onActivityResult to recognise the category result.
         */
        const val HASH_TAG_CATEGORY: Int = 9595


        /**
         * Builds the palette from R.array.default_color_choice_values and preselects
         * selectedColor; the pick returns through the activity's onColorSelected.
         */
        fun openColorPicker(activity: AddHashTagActivity, view: View) {
            val colors = ColorUtils.extractColorArray(R.array.default_color_choice_values, activity)
            ColorUtils.showDialog(
                activity,
                activity,
                "",
                5,
                ColorShape.SQUARE,
                colors,
                activity.selectedColor,
                true,
                ""
            )
        }
    }
}
