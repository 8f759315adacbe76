package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Process-wide providers: {@link #idProvider} holds the entry whose id stands for this install (see VariantIdSet). */
final class Providers {
    static final AtomicReference<IdentifiedEntry> idProvider = new AtomicReference<>();

    private Providers() {
    }
}
