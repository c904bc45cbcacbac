package com.ms.engage.Cache;

/** One entry of a colleague's contact details and its type label. */
public class EmailAddress {
    public String email;
    public String type;

    public EmailAddress(String email, String type) {
        this.email = email;
        this.type = type;
    }
}
