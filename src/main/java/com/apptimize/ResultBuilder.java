package com.apptimize;

/** {@link DefaultFilter} under the name {@link EventProcessor} uses. */
class ResultBuilder extends DefaultFilter {
}
