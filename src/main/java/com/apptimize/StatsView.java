/*
 * Hands out the stats map of the StatsSource given at construction, passing each getStats call
 * straight to that source.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class StatsView {

  final StatsSource source;

  public StatsView(StatsSource source) {
    this.source = source;
  }

  public Map<String, Set<String>> getStats() {
    return source.getStats();
  }
}
