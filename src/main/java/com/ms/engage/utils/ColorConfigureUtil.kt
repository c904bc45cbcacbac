/*
 * Applies server-configured colors and caps settings from ConfigurationCache.colorConfigureMap to
 * chips, text views, cards, layouts and pie-chart data sets, or hands them back as strings. Each
 * method first checks that its key is present and non-empty, then parses it with Color.parseColor.
 * When the key is missing, most setters leave the view unchanged and the getters return an empty
 * string. Poll colors come either from dedicated yes/no/maybe keys or from ten numbered option
 * keys, with the chart's built-in colors as the last fallback. getPalettesColor serializes a
 * palette into a JSON array of name/code objects.
 */
package com.ms.engage.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.material.chip.Chip
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.widget.colorpicker.ColorUtils
import com.ms.engage.widget.piechart.PieDataSet
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

object ColorConfigureUtil {

	/**
	 * The yes/no/maybe palette is used only when there are exactly three options, matched
	 * case-insensitively and in that order. For example, ["Yes","No","Maybe"] takes this branch,
	 * while ["Yes","No"] or ["No","Yes","Maybe"] fall through to getPollOptionColors.
	 */
	fun setPollColors(dataSet: PieDataSet, context: Context, pollOptList: ArrayList<String>) {
		val colors = if (pollOptList.size == 3 && pollOptList[0].equals("yes", ignoreCase = true) && pollOptList[1].equals("no", ignoreCase = true) && pollOptList[2].equals("maybe", ignoreCase = true)) {
			val list = ArrayList<String>()
			val colorPollYes = ConfigurationCache.colorConfigureMap["COLOR_POLL_YES"]
			// Only COLOR_POLL_YES is checked here; the other two keys are read with !!, so they
			// must exist whenever COLOR_POLL_YES is non-empty. If COLOR_POLL_YES is missing or
			// empty, the list stays empty.
			if (colorPollYes != null && colorPollYes.isNotEmpty()) {
				list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_YES"]!!)
				list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_NO"]!!)
				list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_MAY_BE"]!!)
			}
			list
		} else {
			getPollOptionColors()
		}

		// An empty list, from either branch, makes the data set use FeedDetailsView.pieColors,
		// resolved through the context.
		if (colors.isNotEmpty())
			dataSet.setColors(colors)
		else
			dataSet.setColors(FeedDetailsView.pieColors, context)

	}

	/**
	 * Both color states passed to getLastBtnColorState are the same parsed color, so the chip
	 * looks the same in every state. With no configured color, the chip's background and caps are
	 * left untouched.
	 */
	fun alertPostColor(alertTxt: Chip) {
		if (ConfigurationCache.colorConfigureMap["Alert_Post"] != null && ConfigurationCache.colorConfigureMap["Alert_Post"]!!.isNotEmpty()) {
			alertTxt.chipBackgroundColor = MAThemeUtil.getLastBtnColorState(Color.parseColor(ConfigurationCache.colorConfigureMap["Alert_Post"]), Color.parseColor(ConfigurationCache.colorConfigureMap["Alert_Post"]))
			alertTxt.isAllCaps = ConfigurationCache.isAlertUpperLatter

			// When caps are off, the text is lowercased with Locale.ROOT before
			// Utility.toCamelCase, so the result does not depend on the text's original casing.
			if (!ConfigurationCache.isAlertUpperLatter) {
				val updatedText = alertTxt.text.toString().lowercase(Locale.ROOT)
				alertTxt.text = Utility.toCamelCase(updatedText)
			}
		}
	}

	/**
	 * Unlike the alert and must-read variants, a missing color here still sets a background: the
	 * R.color.name_blue resource.
	 */
	fun announcementPostColor(announcementTxt: Chip) {
		if (ConfigurationCache.colorConfigureMap["Announcement_Post"] != null && ConfigurationCache.colorConfigureMap["Announcement_Post"]!!.isNotEmpty()) {
			announcementTxt.chipBackgroundColor = MAThemeUtil.getLastBtnColorState(Color.parseColor(ConfigurationCache.colorConfigureMap["Announcement_Post"]), Color.parseColor(ConfigurationCache.colorConfigureMap["Announcement_Post"]))
			announcementTxt.isAllCaps = ConfigurationCache.isAnnouncementUpperLatter
			if (!ConfigurationCache.isAnnouncementUpperLatter) {
				val updatedText = announcementTxt.text.toString().lowercase(Locale.ROOT)
				announcementTxt.text = Utility.toCamelCase(updatedText)
			}
		} else {
			announcementTxt.chipBackgroundColor = MAThemeUtil.getLastBtnColorState(ContextCompat.getColor(announcementTxt.context, R.color.name_blue), ContextCompat.getColor(announcementTxt.context, R.color.name_blue))
		}
	}

	fun mustReadPostColor(mustReadTxt: Chip) {
		if (ConfigurationCache.colorConfigureMap["Must_Read_Post"] != null && ConfigurationCache.colorConfigureMap["Must_Read_Post"]!!.isNotEmpty()) {
			mustReadTxt.chipBackgroundColor = MAThemeUtil.getLastBtnColorState(Color.parseColor(ConfigurationCache.colorConfigureMap["Must_Read_Post"]), Color.parseColor(ConfigurationCache.colorConfigureMap["Must_Read_Post"]))
			mustReadTxt.isAllCaps = ConfigurationCache.isMustReadUpperLatter
			if (!ConfigurationCache.isMustReadUpperLatter) {
				val updatedText = mustReadTxt.text.toString().lowercase(Locale.ROOT)
				mustReadTxt.text = Utility.toCamelCase(updatedText)
			}
		}
	}

	/**
	 * Sets a flat background color instead of a color state list, because the target is a plain
	 * TextView and not a Chip.
	 */
	fun anonymousSurveyQuizColor(textView: TextView) {
		if (ConfigurationCache.colorConfigureMap["Anonymous_Quiz_Survey"] != null && ConfigurationCache.colorConfigureMap["Anonymous_Quiz_Survey"]!!.isNotEmpty()) {
			textView.setBackgroundColor(Color.parseColor(ConfigurationCache.colorConfigureMap["Anonymous_Quiz_Survey"]))
			textView.isAllCaps = ConfigurationCache.isAnonymousUpperLatter
			if (!ConfigurationCache.isAnonymousUpperLatter) {
				val updatedText = textView.text.toString().lowercase(Locale.ROOT)
				textView.text = Utility.toCamelCase(updatedText)
			}
		}
	}

	fun mandatorySurveyQuizColor(textView: TextView) {
		if (ConfigurationCache.colorConfigureMap["Mandatory_Quiz_Survey"] != null && ConfigurationCache.colorConfigureMap["Mandatory_Quiz_Survey"]!!.isNotEmpty()) {
			textView.setBackgroundColor(Color.parseColor(ConfigurationCache.colorConfigureMap["Mandatory_Quiz_Survey"]))
			textView.isAllCaps = ConfigurationCache.isMandatoryUpperLatter

			if (!ConfigurationCache.isMandatoryUpperLatter) {
				val updatedText = textView.text.toString().lowercase(Locale.ROOT)
				textView.text = Utility.toCamelCase(updatedText)
			}
		}
	}

	/**
	 * The layout's background must be a GradientDrawable, or the cast throws. Only the stroke is
	 * recolored, with a width of getPx(2); the fill is kept.
	 */
	fun setDeclineLayoutColor(layout: LinearLayout) {
		if (ConfigurationCache.colorConfigureMap["Error_Decline_Color"] != null && ConfigurationCache.colorConfigureMap["Error_Decline_Color"]!!.isNotEmpty()) {
			(layout.background as GradientDrawable).setStroke(getPx(2), Color.parseColor(ConfigurationCache.colorConfigureMap["Error_Decline_Color"]))
		}
	}

	/**
	 * Returns an empty string when the color is not configured, so callers should test for
	 * emptiness before parsing.
	 */
	fun getDeclineBtnColor(): String {
		if (ConfigurationCache.colorConfigureMap["Error_Decline_Color"] != null && ConfigurationCache.colorConfigureMap["Error_Decline_Color"]!!.isNotEmpty()) {
			return ConfigurationCache.colorConfigureMap["Error_Decline_Color"]!!
		}
		return ""

	}


	fun getPendingBtnColor(): String {
		if (ConfigurationCache.colorConfigureMap["Pending_Color"] != null && ConfigurationCache.colorConfigureMap["Pending_Color"]!!.isNotEmpty()) {
			return ConfigurationCache.colorConfigureMap["Pending_Color"]!!
		}
		return ""

	}

	fun getApprovalBtnColor(): String {
		if (ConfigurationCache.colorConfigureMap["Success_Approve_Color"] != null && ConfigurationCache.colorConfigureMap["Success_Approve_Color"]!!.isNotEmpty()) {
			return ConfigurationCache.colorConfigureMap["Success_Approve_Color"]!!
		}
		return ""

	}

	/**
	 * Leaves the card's existing background as it is when Success_Approve_Color is unset.
	 */
	fun setApprovalBtnColor(approvalCardBtn: CardView) {
		if (ConfigurationCache.colorConfigureMap["Success_Approve_Color"] != null && ConfigurationCache.colorConfigureMap["Success_Approve_Color"]!!.isNotEmpty()) {
			approvalCardBtn.setCardBackgroundColor(Color.parseColor(ConfigurationCache.colorConfigureMap["Success_Approve_Color"]))
		}

	}

	fun setDeclineTextColor(textView: TextView) {
		if (ConfigurationCache.colorConfigureMap["Error_Decline_Color"] != null && ConfigurationCache.colorConfigureMap["Error_Decline_Color"]!!.isNotEmpty()) {
			textView.setTextColor(Color.parseColor(ConfigurationCache.colorConfigureMap["Error_Decline_Color"]))
		}
	}

	/**
	 * Only COLOR_POLL_OPTION_1 decides whether the option colors are considered configured.
	 */
	fun isPollColor(): Boolean {
		return (ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_1"] != null && ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_1"]!!.isNotEmpty())
	}

	/**
	 * When isPollColor is true, options 2 to 10 are read with !!, so all ten keys must then exist.
	 * The list therefore holds either zero or exactly ten colors, in option order.
	 */
	fun getPollOptionColors(): ArrayList<String> {
		val list = ArrayList<String>()
		if (isPollColor()) {
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_1"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_2"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_3"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_4"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_5"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_6"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_7"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_8"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_9"]!!)
			list.add(ConfigurationCache.colorConfigureMap["COLOR_POLL_OPTION_10"]!!)
		}
		return list
	}

	/**
	 * Returns a JSON array string in which every entry has an empty "name" and a "code". The
	 * cached palette is used only when isServerVersion15_7 holds and the palette is non-empty;
	 * otherwise the default_color_choice_values resource array is converted.
	 */
	fun getPalettesColor(context: Context): String {
		if (Utility.isServerVersion15_7(context)) {
			if (ConfigurationCache.colorPalette.isNotEmpty()) {
				val mainObj = JSONArray()
				// Cached palette entries are copied as-is into "code", without any hex conversion.
				for (couple in ConfigurationCache.colorPalette) {
					val obj = JSONObject()
					obj.put("name", "")
					obj.put("code", couple)
					mainObj.put(obj)
				}
				Log.d("KU", "getPalettesColor: ${mainObj}")
				return mainObj.toString()
			} else {
				val colors = ColorUtils.extractColorArray(R.array.default_color_choice_values, context).toList()
				val mainObj = JSONArray()
				for (couple in colors) {
					val obj = JSONObject()
					obj.put("name", "")
					// Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads the value to
					// six uppercase digits. For example, 0xFF0033CC becomes "#0033CC".
					val colToHex = "#" + String.format("%06X", (0xFFFFFF and couple))
					obj.put("code", colToHex)
					mainObj.put(obj)
				}
				Log.d("KU", "getPalettesColor: ${mainObj}")
				return mainObj.toString()

			}
		} else {
			// Same conversion as the fallback branch above, used when the server version check
			// fails.
			val colors = ColorUtils.extractColorArray(R.array.default_color_choice_values, context).toList()
			val mainObj = JSONArray()
			for (couple in colors) {
				val obj = JSONObject()
				obj.put("name", "")
				val colToHex = "#" + String.format("%06X", (0xFFFFFF and couple))
				obj.put("code", colToHex)
				mainObj.put(obj)
			}
			Log.d("KU", "getPalettesColor: ${mainObj}")
			return mainObj.toString()

		}
	}


}
