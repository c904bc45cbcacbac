package com.ms.engage.ui;

/** Names the stage of the chat video player's fallback (see MessageListAdapter.onPlayerError) for the log. */
final class MediaUrlTypes {
    private MediaUrlTypes() {
    }

    static String describe(int stage) {
        switch (stage) {
            case 2:
                return "M3U8";
            case 3:
                return "mobile URL";
            case 4:
                return "redirect";
            default:
                return "video URL";
        }
    }
}
