package com.apptimize;

/** {@link FirstVariantFilter} under the name {@link EventProcessor} uses. */
class EventBroadcaster extends FirstVariantFilter {
}
