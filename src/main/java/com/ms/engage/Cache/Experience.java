package com.ms.engage.Cache;

import java.util.ArrayList;

/** One card of a profile section: its fields. */
public class Experience {
    public ArrayList<KeyValue> experience = new ArrayList<>();
}
