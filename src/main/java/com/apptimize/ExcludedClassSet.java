/*
 * Raw hash set that starts out holding the fully qualified name of ExcludedClass.
 */
package com.apptimize;

import java.util.HashSet;

class ExcludedClassSet extends HashSet {
    ExcludedClassSet() {
        this.add(ExcludedClass.class.getName());
    }
}
