// Stand-in for IronSource's SupersonicConfig (client-side offerwall credit callbacks; the stand-in credits nothing).
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    public void setClientSideCallbacks(boolean enabled) {
    }
}
