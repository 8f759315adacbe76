package com.apptimize;

/** {@link FirstVariantFilter} under the name {@link MetadataEvaluator} uses. */
class EventBroadcaster extends FirstVariantFilter {
}
