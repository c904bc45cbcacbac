package com.ms.engage.ui;

public final class StringAppendHelper
{
    /**
     * Appends the resource string, then str, in that order. A null str appends the text "null".
     */
    public static void appendStrings(CreateTeamFragment fragment, int resId, StringBuilder sb, String str)
    {
        sb.append(fragment.getString(resId));
        sb.append(str);
    }
}
