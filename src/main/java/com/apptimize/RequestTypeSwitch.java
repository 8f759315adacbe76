package com.apptimize;

/** MetadataEvaluator's name for the switch table of {@link RequestType}: the one {@link EnumOrdinalMap} builds. */
final class RequestTypeSwitch {
    static final int[] ordinalMap = EnumOrdinalMap.ordinalMap;

    private RequestTypeSwitch() {
    }
}
