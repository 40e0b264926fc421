// Stand-in for Google Plus's internal request settings (play-services-plus, not on Maven
// Central): takes what zzc.java passes; nothing reads it.
package com.google.android.gms.plus.internal;

public class zzn {
    public zzn(String accountName, String[] scopes, String[] visibleActions, String[] requiredFeatures,
               String packageName, String callingPackageName, String applicationName, PlusCommonExtras extras) {
    }
}
