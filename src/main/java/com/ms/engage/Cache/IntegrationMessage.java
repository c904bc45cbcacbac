package com.ms.engage.Cache;

/** A chat message sent by an external system: its label (id), link and sender. */
public class IntegrationMessage {
    public String id;
    public String integrationUrl;
    public String externalUserName;
    public String externalUrl;
}
