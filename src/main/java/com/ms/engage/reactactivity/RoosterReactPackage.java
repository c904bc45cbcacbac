/*
 * Registers RoosterModule with React Native: each React context gets one new RoosterModule
 * instance, and with it its own broadcast receiver, while no custom view managers are supplied.
 */
package com.ms.engage.reactactivity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoosterReactPackage implements ReactPackage{


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RoosterModule(reactContext));
        return  modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
