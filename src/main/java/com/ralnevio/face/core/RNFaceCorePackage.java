/*
 * Registers with a React Native host and contributes one native module, RNFaceCoreModule, built on
 * the host's context. It adds no JavaScript modules and no view managers, so the empty lists below
 * are the whole answer for those two.
 */
package com.ralnevio.face.core;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The package a React Native host registers: it creates the RNFaceCore module.
 */
public class RNFaceCorePackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call makes a new module, and the returned list cannot be changed.
    return Collections.singletonList(new RNFaceCoreModule(reactContext));
  }

  @Override
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
