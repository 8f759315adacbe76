package com.apptimize;

/** xz's name for the variable scopes: a() is the filter of the dashboard's variable names (PropertyBag.createFilter()). */
class d2 {
    static EntryFilter a() {
        return PropertyBag.createFilter();
    }
}
