package com.ms.engage.ui.hashtag

import com.ms.engage.widget.MAToolBar

/** A screen whose fragments use its header bar. */
interface HeaderBarInterface {
    fun getMAHeaderBar(): MAToolBar?
}
