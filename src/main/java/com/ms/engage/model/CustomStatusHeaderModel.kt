package com.ms.engage.model

/**
 * A section title in the status list.
 */
class CustomStatusHeaderModel(name: String) : CustomStatusModel("", name, "", false, 0, "", false)
