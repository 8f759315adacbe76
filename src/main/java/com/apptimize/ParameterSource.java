package com.apptimize;

/**
 * The source of the SDK parameters that {@link SdkParametersVisitor} hands on. It holds only the opaque flag its
 * callers read.
 */
class ParameterSource {
    // opaque flag read by callers' guards
    static boolean inverted;
}
