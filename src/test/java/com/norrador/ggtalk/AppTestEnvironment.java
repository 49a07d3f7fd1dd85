package com.norrador.ggtalk;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Runs before Robolectric creates the App for a test: Fresco loads no native libraries on the JVM
 * (its own test mode), and the app's singletons left by the previous test start empty.
 */
public class AppTestEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        try {
            AppTestBase.resetSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
