package com.apptimize;

/**
 * Class names as selectors hold them.
 */
final class ClassNames {
    private ClassNames() {
    }

    // Nested classes are written with '.' like the outer package path.
    static String normalize(String className) {
        return className.replace('$', '.');
    }
}
