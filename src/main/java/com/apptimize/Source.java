package com.apptimize;

import java.util.List;

/**
 * A metadata node that carries targeting rules: its conditions must all hold, and any one of its activate
 * conditions is enough to activate it.
 */
public interface Source {

    List<Condition> getConditions();

    List<Condition> getActivateConditions();
}
