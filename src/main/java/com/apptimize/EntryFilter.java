package com.apptimize;

import java.util.Map;

// Selects entries of the attribute store (PropertyBag.filter).
interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
