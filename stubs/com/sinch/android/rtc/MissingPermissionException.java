// Stand-in for the Sinch SDK's MissingPermissionException (unchecked).
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {
    private final String permission;

    public MissingPermissionException(String permission) {
        super("Missing permission " + permission);
        this.permission = permission;
    }

    public String getRequiredPermission() {
        return permission;
    }
}
