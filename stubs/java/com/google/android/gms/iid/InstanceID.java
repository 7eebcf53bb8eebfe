// Stand-in for Google Play services' InstanceID (not available on these machines)
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String packageName;

    private InstanceID(Context context) {
        packageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** A token that stays the same for this app, sender and scope. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return UUID.nameUUIDFromBytes((packageName + "|" + authorizedEntity + "|" + scope).getBytes("UTF-8")).toString();
    }
}
