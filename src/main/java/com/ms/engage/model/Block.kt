/*
 * Gson maps a JSON object with blockData, blockId, blockType and colCount keys onto Block, with
 * blockData parsed as a nested BlockData.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class Block(
    @SerializedName("blockData")
    val blockData: BlockData,
    @SerializedName("blockId")
    val blockId: String,
    @SerializedName("blockType")
    val blockType: String,
    @SerializedName("colCount")
    val colCount: Int
)
