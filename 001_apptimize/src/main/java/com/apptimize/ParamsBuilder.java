package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
  private Map<String, DebugFlags<?>> params = new HashMap<String, DebugFlags<?>>();

  public ParamsBuilder withParam(String name, DebugFlags<?> value) {
    params.put(name, value);
    return this;
  }

  public Params build() {
    return new Params(params);
  }
}
