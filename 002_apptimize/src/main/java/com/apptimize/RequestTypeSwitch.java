package com.apptimize;

/** The case label (1-based, in declaration order) of each {@link RequestType}, as EventProcessor's switches use. */
final class RequestTypeSwitch {
    static final int[] ordinalMap = new int[RequestType.values().length];

    static {
        for (RequestType type : RequestType.values()) {
            ordinalMap[type.ordinal()] = type.ordinal() + 1;
        }
    }

    private RequestTypeSwitch() {
    }
}
