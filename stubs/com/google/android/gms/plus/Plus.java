// Stand-in for Google Plus's Plus (com.google.android.gms:play-services-plus, not on Maven
// Central), with only what zzc.java reads: the options it builds its client from.
package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

public final class Plus {
    private Plus() {
    }

    public static final class PlusOptions {
        /** The visible activity types asked for; none by default. */
        final Set<String> zzh = new HashSet<>();

        public PlusOptions() {
        }
    }
}
