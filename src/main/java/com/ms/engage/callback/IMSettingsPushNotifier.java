/*
 * A single callback, given a raw HashMap that describes a settings change.
 */
package com.ms.engage.callback;

import java.util.HashMap;

public interface IMSettingsPushNotifier {
    void settingChange(HashMap result);
}
