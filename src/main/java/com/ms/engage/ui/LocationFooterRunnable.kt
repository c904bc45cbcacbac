/*
 * Turns on the location list's footer row and redraws the whole list.
 */
package com.ms.engage.ui

class LocationFooterRunnable(private val screen: LocationScreen) : Runnable {
    override fun run() {
        screen.locationAdapter.isFooter = true
        screen.locationAdapter.notifyDataSetChanged()
    }
}
