package com.apptimize;

/** Known only from ExcludedClassSet, which holds this class's name: a marker type with no members. */
class ExcludedClass {
}
