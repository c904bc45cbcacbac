/*
 * Immutable: the constructor fixes all four values, and they are only read back through getters,
 * so one instance can be handed around without copying.
 */
package com.ms.engage.model;

/**
 * A template a learning transcript can be generated from, with its preview image.
 */
public class TranscriptTemplateModel {
    private final String id;
    private final String name;
    private final String description;
    private final String featuredImgUrl;

    /**
     * Stores the values as given with no checks, so any of them may be null.
     */
    public TranscriptTemplateModel(String id, String name, String description, String featuredImgUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.featuredImgUrl = featuredImgUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFeaturedImgUrl() {
        return featuredImgUrl;
    }
}
