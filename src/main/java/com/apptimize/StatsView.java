package com.apptimize;

import java.util.Map;
import java.util.Set;

public class StatsView {

  final StatsSource owner;

  public StatsView(StatsSource owner) {
    this.owner = owner;
  }

  public Map<String, Set<String>> getStats() {
    return owner.getStats();
  }
}
