/*
 * Registers a React Native native module named RNFaceCore and keeps the React application context
 * it is constructed with.
 */
package com.ralnevio.face.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNFaceCoreModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public RNFaceCoreModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNFaceCore";
  }
}
