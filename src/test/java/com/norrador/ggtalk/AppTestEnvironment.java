package com.norrador.ggtalk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs before Robolectric creates the App for a test: Fresco loads no native libraries on the JVM
 * (its own test mode), the app's singletons left by the previous test start empty, and the device
 * has Play services, so App.onCreate finds them as on a phone.
 */
public class AppTestEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        try {
            AppTestBase.resetSingletons();
            installPlayServices();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Google Play services and the Play Store, as system apps signed with the certificate that the
     * Play services library checks (the first one it knows). The package manager's installed
     * packages are the sandbox's, so they are there before the App exists.
     */
    private static void installPlayServices() throws Exception {
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Object cert = Array.get(certs.get(null), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(cert));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            info.applicationInfo.enabled = true;
            new ShadowApplicationPackageManager().installPackage(info);
        }
    }
}
