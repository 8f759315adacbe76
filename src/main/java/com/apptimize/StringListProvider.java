/*
 * Defines a one-method contract for anything that can supply a list of strings.
 */
package com.apptimize;

import java.util.List;

public interface StringListProvider {
    List<String> getStrings();
}
