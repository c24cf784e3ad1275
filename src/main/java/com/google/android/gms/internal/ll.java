/*
 * Each instance owns h, which a() completes with an ls built from 0 and an empty HashMap and which
 * b() returns as a Future, plus the lock e and three bmz fields built from this.
 */
package com.google.android.gms.internal;

import java.util.HashMap;
import java.util.concurrent.Future;

@bvq
public final class ll {
    com.google.android.gms.ads.internal.js.aj a;
    final Object e = new Object();
    tb<ls> h = new tb<>();
    public final bmz b = new lm(this);
    public final bmz c = new ln(this);
    public final bmz d = new lo(this);
    String g;
    String f;

    /**
     * The first argument is stored in f and the second in g.
     */
    public ll(String first, String second) {
        this.g = second;
        this.f = first;
    }

    public final void a() {
        ls response = new ls(0, new HashMap());
        this.h.b(response);
    }

    public final Future<ls> b() {
        return this.h;
    }
}
