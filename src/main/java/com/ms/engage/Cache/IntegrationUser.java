package com.ms.engage.Cache;

/** An external system that posts messages into conversations (Cache.integrationsUserList). */
public class IntegrationUser {
    public String name;
    public String imageUrl;
}
