package com.apptimize;

/** {@link DefaultFilter} under the name {@link MetadataEvaluator} uses. */
class ResultBuilder extends DefaultFilter {
}
