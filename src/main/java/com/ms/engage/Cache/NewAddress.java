package com.ms.engage.Cache;

import java.util.ArrayList;

/** One card of a profile section: its fields. */
public class NewAddress {
    public ArrayList<KeyValue> addresslist = new ArrayList<>();
}
