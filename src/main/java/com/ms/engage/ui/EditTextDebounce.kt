/*
 * Once init runs, each value that clickWithDebounce gives for editText is logged and passed to
 * callBack.search.
 */
package com.ms.engage.ui

import android.util.Log
import android.widget.EditText

import com.ms.engage.utils.clickWithDebounce

class EditTextDebounce(var editText: EditText, var callBack: CallBack) {

    fun init() {
        editText.clickWithDebounce {
            Log.d("@@", "init: $it")
            callBack.search(it)
        }
    }
}
