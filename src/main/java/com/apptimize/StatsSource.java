package com.apptimize;

import java.util.Map;
import java.util.Set;

public interface StatsSource {
    Map<String, Set<String>> getStats();
}
