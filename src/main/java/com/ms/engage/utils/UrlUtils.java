package com.ms.engage.utils;

import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {

    /** Decodes %-escapes and '+' (UTF-8); a malformed or null value comes back unchanged. */
    public static String urlDecode(String value) {
        if (value == null)
            return null;
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** The MIME type that the URL's file extension stands for, or null. */
    public static String getUrlMimeType(String url) {
        if (url == null)
            return null;
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0)
            path = path.substring(0, cut);
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension == null || extension.isEmpty()) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
