/*
 * Fetches and parses one web page off the main thread and hands the resulting LinkData back on the
 * main thread. parse starts a new thread, downloads the page with Jsoup, and passes the document
 * to read. read fills each field from Open Graph or Twitter meta tags first and falls back to
 * plain head elements. Success and any exception both reach the ParserCallback through a
 * main-looper Handler, so the callback can update views.
 */
package com.ms.engage.widget.linkpreview.util

import android.os.Handler
import android.os.Looper
import com.ms.engage.widget.linkpreview.LinkData
import com.ms.engage.widget.linkpreview.callback.ParserCallback
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Reads a web page in the background and reports its title, description, picture and site
 * name, from its Open Graph tags or else its ordinary head tags, on the main thread.
 */
class LinkParser(private val url: String, private val callback: ParserCallback) {

    fun parse() {
        val main = Handler(Looper.getMainLooper())
        // Every call starts its own thread; nothing here cancels it or stops a later callback.
        Thread {
            try {
                // Waits up to 15 seconds (15000 ms); a timeout, HTTP error or bad address throws
                // and is reported through onError below.
                val document = Jsoup.connect(url).userAgent("Mozilla/5.0").timeout(15000).get()
                val data = read(document)
                main.post { callback.onData(data) }
            } catch (e: Exception) {
                main.post { callback.onError(e) }
            }
        }.start()
    }

    private fun read(document: Document): LinkData {
        // Tries each key in order, matching either a property= or a name= attribute, and returns
        // the first content that is not blank.
        fun meta(vararg keys: String): String? {
            for (key in keys) {
                val element = document.selectFirst("meta[property=$key], meta[name=$key]")
                val content = element?.attr("content")
                if (!content.isNullOrBlank()) return content
            }
            return null
        }
        // absUrl resolves a relative address against the page address; an empty result from the
        // meta tags moves on to the image_src link.
        val image = document.selectFirst("meta[property=og:image], meta[name=twitter:image]")?.absUrl("content")
            ?.takeIf { it.isNotEmpty() }
            ?: document.selectFirst("link[rel=image_src]")?.absUrl("href")
        // The case-insensitive ~= pattern also matches rel values that contain icon, such as
        // shortcut icon.
        val favicon = document.selectFirst("link[rel~=(?i)icon]")?.absUrl("href")
        return LinkData(
            url = meta("og:url") ?: url,
            imageUrl = image,
            title = meta("og:title", "twitter:title") ?: document.title(),
            description = meta("og:description", "twitter:description", "description"),
            siteName = meta("og:site_name"),
            mediaType = meta("og:type"),
            favicon = favicon,
        )
    }
}
