package com.ms.engage.ui;

public final class StringAppendHelper
{
    /**
     * Appends the resource string, then suffix, in that order. A null suffix appends the text "null".
     */
    public static void appendStrings(CreateTeamFragment fragment, int resId, StringBuilder sb, String suffix)
    {
        sb.append(fragment.getString(resId));
        sb.append(suffix);
    }
}
