package com.ms.engage.Cache;

/** One entry of a colleague's contact details and its type label. */
public class Address {
    public String address;
    public String type;

    public Address(String address, String type) {
        this.address = address;
        this.type = type;
    }
}
