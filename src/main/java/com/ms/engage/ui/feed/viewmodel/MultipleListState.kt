/*
 * UI states for loading a feed's team list, where HeaderProgress shows cached rows while a refresh
 * runs and CacheModifier forwards unrelated transactions unchanged.
 */
package com.ms.engage.ui.feed.viewmodel

import com.ms.engage.model.LearnUserModel
import ms.imfusion.comm.MTransaction

sealed class MultipleListState {
    object EMPTY : MultipleListState()
    object Progress : MultipleListState()
    data class HeaderProgress(val list: ArrayList<LearnUserModel>) : MultipleListState()
    data class Success(val list: ArrayList<LearnUserModel>) : MultipleListState()
    data class Error(val e: String) : MultipleListState()
    data class CacheModifier(val transaction: MTransaction) : MultipleListState()
}
