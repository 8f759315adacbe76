package com.apptimize;

/** {@link KeyFilter} under the name {@link EventProcessor} uses. */
class EventBroadcaster extends KeyFilter {
}
