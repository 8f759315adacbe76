package com.apptimize;

// Kind of operand a targeting Condition's operator takes.
enum ValueType {
    VALUE,
    LIST,
    SET,
    MAP,
    COMPOUND,
    LOOKUP,
    INVALID
}
