package com.ms.engage.Cache;

import java.util.ArrayList;

/** One card of a profile section: its fields. */
public class Education {
    public ArrayList<KeyValue> education = new ArrayList<>();
}
