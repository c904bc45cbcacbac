/*
 * Builds the HTML body of a post made of one text paragraph, media attachments and GIFs, plus a
 * hidden input that carries a JSON description of the same blocks. buildDivForPost wraps the
 * message in a paragraph column, then adds one column for each video, image or audio attachment
 * and each GIF. Each column is built from a buildColumnOpenTag wrapper and closes its three
 * wrapper divs itself. Each column's markup is stored under "divDetails" and its tag fragment
 * under "hiddenTagInfo" in the item's attachmentDetails map. buildInputHiddenTagsForPost reads
 * those "hiddenTagInfo" entries back, so it must run after buildDivForPost on the same lists or
 * the attachments are left out.
 */
package com.ms.engage.utils

import android.util.Log

import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.model.GifModel

object PostUtility {
    /**
     * Returns the whole post markup and also changes the items passed in: it writes "divDetails"
     * and "hiddenTagInfo" into their attachmentDetails maps, and it creates an Attachment for any
     * GIF that has none. An attachment that already holds "divDetails" is appended unchanged, so
     * calling this again does not rebuild it.
     */
    fun buildDivForPost(
        editorMessage: String,
        horizontalGalleryList: ArrayList<CustomGalleryItem>,
        gifList: ArrayList<CustomGalleryItem>,
    ): String {
        val buffer = StringBuilder()
        // Opens the two outer divs and the section, which are closed together at the end of the
        // method.
        buffer.append("<div data-reactroot=\" \" class=\"form_page_st\">")
        buffer.append("<div class=\"ps-template-wrapper\"><section class=\"ps-builder-content\">")
        val paraSb = StringBuffer()
        paraSb.append(buildColumnOpenTag("paragraph"))
        paraSb.append("<h2 class=\"ps-heading-2 is-editing blankHeading\" style=\"color: rgb(74, 74, 74) !important;\">")
        paraSb.append("<div style=\"display: block;\"></div>")
        paraSb.append("</h2> <div class=\"ps-paragraph-text \" style=\"display: block;\">")
        // Double quotes become &quot; and backslashes are dropped, so a"b\c becomes a&quot;bc;
        // other HTML characters pass through unchanged.
        paraSb.append(editorMessage.replace("\"", "&quot;").replace("\\", ""))
        paraSb.append("</div></div>")
        paraSb.append("</div></div>")
        Log.v("PostContentDiv: ", paraSb.toString())
        buffer.append(paraSb.toString())
        if (horizontalGalleryList.size > 0) {
            for (item in horizontalGalleryList) {
                val subSb = StringBuffer()
                // Only attachments with no cached "divDetails" are built here. An item whose mime
                // type is not video, image or audio adds nothing.
                if (item.attachmemt.attachmentDetails == null ||
                    item.attachmemt.attachmentDetails.isEmpty() ||
                    !item.attachmemt.attachmentDetails.containsKey("divDetails")) {
                    if (item.mimeType.startsWith("video")) {
                        val attachmentObj = item.attachmemt.attachmentDetails["attachmentInfo"]
                        // This is an unchecked cast, so the "attachmentInfo" entry must be a
                        // HashMap holding the id, URL and name keys read below.
                        val attachmentInfo = attachmentObj as HashMap<String, Any>
                        subSb.append(buildColumnOpenTag("video"))
                        subSb.append("<img src=\"https://")
                        subSb.append(attachmentInfo["domainURL"])
                        subSb.append("/ce/pulse/images/video_preview_icon.gif\" ")
                        subSb.append("data-url=")
                        subSb.append("\"" + attachmentInfo["streamingUrl"] + "\" ")
                        subSb.append("data-video-url=")
                        subSb.append("\"" + attachmentInfo["videoURLMobile"] + "\" ")
                        subSb.append("data-preview-url=")
                        subSb.append("\"" + attachmentInfo["videoURL"] + "/thumbnail\" ")
                        // The info object is written with entity-encoded quotes so it can sit
                        // inside the double-quoted attribute.
                        subSb.append("data-video-info=\"{&quot;id&quot;: ")
                        subSb.append("&quot;" + attachmentInfo["id"] + "&quot;")
                        subSb.append("}\" width=\"100%\" height=\"auto\" class=\"video-place-holder\">")
                        subSb.append("</div>")
                        subSb.append("</div></div>")
                        // The id must parse as an Int or parseInt throws NumberFormatException.
                        // With id 42, the row is row142 and the block is block242.
                        val rowNumber = Integer.parseInt(attachmentInfo["id"].toString()) + 100
                        val blockNumber = Integer.parseInt(attachmentInfo["id"].toString()) + 200
                        item.attachmemt.attachmentDetails["hiddenTagInfo"] = KUtility.makeHiddenTags(attachmentInfo, "VIDEO", "row$rowNumber", "block$blockNumber")
                        // Caching the markup sends this item to the reuse branch below on every
                        // later call.
                        item.attachmemt.attachmentDetails["divDetails"] = subSb.toString()
                        Log.v("PostVideoDiv: ", subSb.toString())
                        buffer.append(item.attachmemt.attachmentDetails["divDetails"])
                    } else if (item.mimeType.startsWith("image")) {
                        val attachmentObj = item.attachmemt.attachmentDetails["attachmentInfo"]
                        val attachmentInfo = attachmentObj as HashMap<String, Any>
                        subSb.append(buildColumnOpenTag("image"))
                        // Links to the file preview page for this attachment id; the image shown
                        // is previewURL2.
                        subSb.append("<a class=\"attachment_file\" href=\"/ce/pulse/user/files/preview?record=N&id=")
                        subSb.append(attachmentInfo["id"].toString() + "\" ")
                        subSb.append("title=")
                        subSb.append("\"" + attachmentInfo["fileName"] + "\"> ")
                        subSb.append("<img src=")
                        subSb.append("\"" + attachmentInfo["previewURL2"] + "\"")
                        subSb.append("></a></div>")
                        subSb.append("</div></div>")
                        val rowNumber = Integer.parseInt(attachmentInfo["id"].toString()) + 100
                        val blockNumber = Integer.parseInt(attachmentInfo["id"].toString()) + 200
                        item.attachmemt.attachmentDetails["hiddenTagInfo"] = KUtility.makeHiddenTags(attachmentInfo, "IMAGE", "row$rowNumber", "block$blockNumber")
                        item.attachmemt.attachmentDetails["divDetails"] = subSb.toString()
                        Log.v("PostImageDiv: ", subSb.toString())
                        buffer.append(item.attachmemt.attachmentDetails["divDetails"])
                    } else if (item.mimeType.startsWith("audio")) {
                        val attachmentObj = item.attachmemt.attachmentDetails["attachmentInfo"]
                        val attachmentInfo = attachmentObj as HashMap<String, Any>
                        subSb.append(buildColumnOpenTag("audio"))
                        subSb.append("<img src=\"https://")
                        subSb.append(attachmentInfo["domainURL"])
                        // Audio puts streamingUrl in all three data attributes and adds an
                        // audio_url built from the domain, "/audio/" and the id.
                        subSb.append("/images/mango_templates/posts/audio_preview_icon_block.png\" data-url=")
                        subSb.append("\"" + attachmentInfo["streamingUrl"] + "\" ")
                        subSb.append("data-video-url=")
                        subSb.append("\"" + attachmentInfo["streamingUrl"] + "\" ")
                        subSb.append("data-preview-url=")
                        subSb.append("\"" + attachmentInfo["streamingUrl"] + "\" ")
                        subSb.append("data-video-info=\"{&quot;id&quot;: &quot;" + attachmentInfo["id"] + "&quot;")
                        subSb.append(", &quot;audio_url&quot;: &quot;" + attachmentInfo["domainURL"] + "/audio/" + attachmentInfo["id"] + "&quot;}\" ")
                        subSb.append("width=\"100%\" height=\"auto\" class=\"video-place-holder\">")
                        subSb.append("</div>")
                        subSb.append("</div></div>")
                        val rowNumber = Integer.parseInt(attachmentInfo["id"].toString()) + 100
                        val blockNumber = Integer.parseInt(attachmentInfo["id"].toString()) + 200
                        item.attachmemt.attachmentDetails["hiddenTagInfo"] = KUtility.makeHiddenTags(attachmentInfo, "AUDIO", "row$rowNumber", "block$blockNumber")
                        item.attachmemt.attachmentDetails["divDetails"] = subSb.toString()
                        Log.v("PostAudioDiv: ", subSb.toString())
                        buffer.append(item.attachmemt.attachmentDetails["divDetails"])
                    }
                } else {
                    // Reuses the cached markup; "hiddenTagInfo" is left as it is.
                    buffer.append(item.attachmemt.attachmentDetails["divDetails"] as String)
                }
            }
        }
        if (gifList.size > 0) {
            for (item in gifList) {
                // A GIF is recognised only by a mime type starting with "gif" or "image/gif";
                // other items in gifList are skipped.
                if (item.mimeType.startsWith("gif") || item.mimeType.startsWith("image/gif")) {
                    // indexOf returns the first equal element, so duplicate entries all get the
                    // first one's position.
                    val position = gifList.indexOf(item)
                    val subSb = StringBuffer()
                    subSb.append(buildColumnOpenTag("image"))
                    // sdcardPath is both the link target, which opens in a new tab, and the image
                    // source.
                    subSb.append("<a class=\"public-image-new-tab\" href=\"${item.sdcardPath}\" ")
                    subSb.append("target=")
                    subSb.append("\"_blank\"> ")
                    subSb.append("<img src=")
                    subSb.append("\"" + item.sdcardPath + "\"")
                    subSb.append("></a></div>")
                    subSb.append("</div></div>")
                    // Math.random() is below 1, so toInt() gives 0 and the new id is position + 5;
                    // for position 2 the id is "7".
                    if (item.attachmemt == null){
                        item.attachmemt = Attachment(
                            (Math.random().toInt() + position + 5).toString(),
                            "",
                            "",
                            "",
                            0,
                            "",
                            System.currentTimeMillis()
                        )
                        // A fresh map is needed because the lines below write into
                        // attachmentDetails.
                        item.attachmemt.attachmentDetails = HashMap()
                    }
                    // If a tag is already stored, it is replaced only when uri contains "blocks",
                    // in which case uri itself holds a ready tag.
                    if (item.attachmemt.attachmentDetails != null && item.attachmemt.attachmentDetails.containsKey("hiddenTagInfo")) {
                        if (item.uri.contains("blocks"))
                            item.attachmemt.attachmentDetails["hiddenTagInfo"] = item.uri
                    } else {
                        if (!item.uri.contains("blocks")) {
                            // The random part adds less than the message length. For position 1
                            // and a 10-character message, the row is row105 to row114 and the
                            // block is block205 to block214.
                            val rowNumber = position * 100 + 5 + (Math.random() * editorMessage.length).toInt()
                            val blockNumber = position * 200 + 5 + (editorMessage.length * Math.random()).toInt()
                            // uri is parsed with Gson as a GifModel to build the tag.
                            item.attachmemt.attachmentDetails["hiddenTagInfo"] = KUtility.makeGifHiddenTags(item.sdcardPath, Utility.gson.fromJson(item.uri, GifModel::class.java), "IMAGE", "row$rowNumber", "block$blockNumber")
                        } else {
                            item.attachmemt.attachmentDetails["hiddenTagInfo"] = item.uri
                        }
                    }
                    // Unlike the attachment loop, GIF markup is rebuilt and overwritten on every
                    // call.
                    item.attachmemt.attachmentDetails["divDetails"] = subSb.toString()
                    Log.v("PostGifDiv: ", subSb.toString())
                    buffer.append(item.attachmemt.attachmentDetails["divDetails"])
                }
            }
        }
        buffer.append("</section></div></div>")
        Log.v("PostDiv: ", buffer.toString())
        return buffer.toString()
    }

    /**
     * Opens a row, a column and an inner div. The type is matched ignoring case, and audio, image
     * and video differ only in their column class. Any other type gets the paragraph wrapper,
     * which has a text class and a text colour.
     */
    private fun buildColumnOpenTag(type: String): String {
        return if (type.equals("audio", ignoreCase = true)) {
            "<div class=\"ps-row ps-row-with-columns\"><div class=\"ps-column ps-column-view ps_column_audio ps-6-column\" style=\"background-color: " +
                    "rgb(249, 250, 251);\">" +
                    "<div class=\"ps-column-has-img \" style=\"background-color: rgb(249, 250, 251) !important;\"> "
        } else if (type.equals("image", ignoreCase = true)) {
            "<div class=\"ps-row ps-row-with-columns\"><div class=\"ps-column ps-column-view ps_column_image ps-6-column\" style=\"background-color: " +
                    "rgb(249, 250, 251);\">" +
                    "<div class=\"ps-column-has-img\" style=\"background-color: rgb(249, 250, 251) !important;\"> "
        } else if (type.equals("video", ignoreCase = true)) {
            "<div class=\"ps-row ps-row-with-columns\"><div class=\"ps-column ps-column-view ps_column_video ps-6-column\" style=\"background-color: " +
                    "rgb(249, 250, 251);\">" +
                    "<div class=\"ps-column-has-img\" style=\"background-color: rgb(249, 250, 251) !important;\"> "
        } else {
            "<div class=\"ps-row ps-row-with-columns\"><div class=\"ps-column ps-column-view ps_column_paragraph ps-6-column\" style=\"background-color: " +
                    "rgb(249, 250, 251);\">" +
                    "<div class=\"ps-column-has-text\" " +
                    "style=\"background-color: rgb(249, 250, 251) !important; color: rgb(74, 74, 74) !important;\"> "
        }
    }

    /**
     * Builds {"rows":[paragraph, tag, ...],"id":type} and embeds it in a hidden input with id
     * react-template-data. Items with no "hiddenTagInfo" are skipped.
     */
    fun buildInputHiddenTagsForPost(
        editorMessage: String,
        horizontalGalleryList: ArrayList<CustomGalleryItem>,
        gifList: ArrayList<CustomGalleryItem>,
    ): String {
        var type: String? = null
        val buffer = StringBuilder()
        buffer.append("{\"rows\":[")
        // For an empty message the random part is 0, giving row100 and block200.
        val rowNumber = (Math.random() * editorMessage.length).toInt() + 100
        val blockNumber = (Math.random() * editorMessage.length).toInt() + 200
        buffer.append(
            KUtility.makeHiddenTagForParagraph(
                editorMessage.replace("\"", "&#34;").replace("\\", ""),
                "row$rowNumber", "block$blockNumber"
            )
        )
        if (horizontalGalleryList.size > 0) {
            for (item in horizontalGalleryList) {
                if (item.attachmemt.attachmentDetails != null && !item.attachmemt.attachmentDetails.isEmpty() && item.attachmemt.attachmentDetails.containsKey("hiddenTagInfo")) {
                    buffer.append(",")
                    // Attachment tags are turned back from &#34; to raw quotes before being joined
                    // into the array; GIF tags are appended as stored.
                    buffer.append((item.attachmemt.attachmentDetails["hiddenTagInfo"] as String).replace("&#34;", "\""))
                }
            }
            // The type comes only from the first attachment's mime type, so a mixed list takes the
            // first item's label; images and anything else count as PHOTO.
            type = if (horizontalGalleryList[0].mimeType.startsWith("video")) {
                "VIDEO"
            } else if (horizontalGalleryList[0].mimeType.startsWith("audio")) {
                "AUDIO"
            } else {
                "PHOTO"
            }
        }
        if (gifList.size > 0) {
            for (item in gifList) {
                if (item.attachmemt.attachmentDetails != null && !item.attachmemt.attachmentDetails.isEmpty() && item.attachmemt.attachmentDetails.containsKey("hiddenTagInfo")) {
                    buffer.append(",")
                    buffer.append(item.attachmemt.attachmentDetails["hiddenTagInfo"] as String)
                    // Any GIF that contributes a tag overrides the type with PHOTO.
                    type = "PHOTO"
                }
            }
        }
        // If neither list set a type, string concatenation writes "id":"null".
        buffer.append("],\"id\":\"" + type + "\"}")
        Log.v("PostHiddenDiv: ", buffer.toString())
        // Every quote becomes &amp;#34;, so the JSON does not end the value attribute early, and
        // the attribute value reads back as &#34;.
        return "<input type=\"hidden\" value=\"" + buffer.toString().replace("\"", "&amp;#34;") + "\" id=\"react-template-data\">"
    }
}
