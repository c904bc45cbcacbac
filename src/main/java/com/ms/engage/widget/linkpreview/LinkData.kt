package com.ms.engage.widget.linkpreview

/**
 * What a link preview shows of a page: its address, picture, title and description. The flags
 * tell the app's own pages (post, wiki, note, tracker) from outside links.
 */
class LinkData(
    var url: String? = null,
    var imageUrl: String? = null,
    var title: String? = null,
    var description: String? = null,
    var siteName: String? = null,
    var mediaType: String? = null,
    var favicon: String? = null,
) {
    var isPost = false
    var isWiki = false
    var isNote = false
    var isTracker = false
}
