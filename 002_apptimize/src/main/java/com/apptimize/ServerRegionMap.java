package com.apptimize;

class ServerRegionMap {
    static final int[] regionOrdinals = new int[ApptimizeOptions.ServerRegion.values().length];

    static {
        try {
            regionOrdinals[ApptimizeOptions.ServerRegion.DEFAULT.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) {
        }

        try {
            regionOrdinals[ApptimizeOptions.ServerRegion.EUCS.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
    }
}
