/*
 * Data holder for one bookable resource's id, name, image, type and info.
 */
package com.ms.engage.reactactivity

data class ResourceModel(
    var id:String,
    var name:String,
    var image:String,
    var type:String,
    var info:String)
