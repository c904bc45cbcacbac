/*
 * Pairs a GIF's full-size and small URLs with its GifModel; fields start null.
 */
package com.ms.engage.model;

public class GifUrl {
    public String originalUrl;
    public String smallUrl;
    public GifModel model;
}
