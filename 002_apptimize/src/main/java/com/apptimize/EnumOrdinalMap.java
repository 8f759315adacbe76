package com.apptimize;

class EnumOrdinalMap {
    static final int[] ordinalMap = new int[RequestType.values().length];

    static {
        try {
            ordinalMap[RequestType.PUT.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.OPTIONS.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.GET.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.HEAD.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.POST.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            ordinalMap[RequestType.PATCH.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError ignored) { }
    }
}
