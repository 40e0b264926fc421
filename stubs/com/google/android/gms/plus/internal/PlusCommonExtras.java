// Stand-in for Google Plus's PlusCommonExtras (play-services-plus, not on Maven Central): an
// empty extras object, as zzc.java builds it.
package com.google.android.gms.plus.internal;

public class PlusCommonExtras {
    public PlusCommonExtras() {
    }
}
