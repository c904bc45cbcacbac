package com.ms.engage.Cache;

/** A reviewer of an advanced task. */
public class Reviewer {
    public String userId;
    public String userName;
}
