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

    // The metadata server of each region: hidden strings.
    private static final String[] SERVERS = {"", ""};

    /** The metadata server of the region the options name. */
    static String serverUrl(ApptimizeOptions.ServerRegion region) {
        switch (regionOrdinals[region.ordinal()]) {
            case 2:
                return SERVERS[1];
            default:
                return SERVERS[0];
        }
    }
}
