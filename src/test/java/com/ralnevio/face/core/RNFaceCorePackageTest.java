/*
 * Checks that the React Native package hands over exactly one native module, an RNFaceCoreModule
 * registered under the name RNFaceCore, and no view managers.
 */
package com.ralnevio.face.core;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RNFaceCorePackageTest {
    @Test
    public void package_handsReactNativeTheFaceCoreModule() {
        RNFaceCorePackage reactPackage = new RNFaceCorePackage();
        // Robolectric's application backs the React context, so the package can create its modules
        // without a device.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

        List<NativeModule> modules = reactPackage.createNativeModules(context);
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof RNFaceCoreModule);
        assertEquals("RNFaceCore", modules.get(0).getName());
        assertTrue(reactPackage.createViewManagers(context).isEmpty());
    }
}
