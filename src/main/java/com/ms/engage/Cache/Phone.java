package com.ms.engage.Cache;

/** One entry of a colleague's contact details and its type label. */
public class Phone {
    public String number;
    public String type;

    public Phone(String number, String type) {
        this.number = number;
        this.type = type;
    }
}
