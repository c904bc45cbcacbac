/*
 * Gson type token that captures HashMap<String, String> for generic deserialization.
 */
package com.ms.engage.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapTypeToken extends TypeToken<HashMap<String, String>>
{
    StringMapTypeToken(BaseActivity activity)
    {
    }
}
