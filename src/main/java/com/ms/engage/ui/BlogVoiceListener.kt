/*
 * Forwards the state of a voice toggle in the blog settings screen to the hosting activity's
 * isVoiceEnable flag.
 */
package com.ms.engage.ui

import android.widget.CompoundButton

class BlogVoiceListener(val fragment: BlogSettingFragment) : CompoundButton.OnCheckedChangeListener {
	override fun onCheckedChanged(button: CompoundButton?, enabled: Boolean) {
		fragment.parentActivity.isVoiceEnable = enabled
	}
}
