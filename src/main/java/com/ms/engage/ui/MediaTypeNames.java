/*
 * Maps a numeric media type code to a name.
 */
package com.ms.engage.ui;

public final class MediaTypeNames {

    public static String getMediaTypeName(int mediaType)
    {
        // Codes other than 1 to 4 return the four-letter string "null", not a null reference.
        String mediaName = "null";
        if(mediaType == 1)
            mediaName = "STREAMING" ;
        if(mediaType == 2)
            mediaName = "M3U8";
        if(mediaType == 3)
            mediaName = "MP4";
        if(mediaType == 4)
            mediaName = "STATUS_LAST" ;

        return mediaName;
    }
}
