package com.apptimize;

/** A marker type with no members; ExcludedClassSet holds this class's name. */
class ExcludedClass {
}
