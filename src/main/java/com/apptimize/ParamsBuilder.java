/*
 * Collects named property types in a map through chained withParam calls and passes that map to a
 * new Params in build; a repeated name replaces the earlier type.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
  private Map<String, PropertyType<?>> params = new HashMap<String, PropertyType<?>>();

  public ParamsBuilder withParam(String name, PropertyType<?> value) {
    params.put(name, value);
    return this;
  }

  public Params build() {
    return new Params(params);
  }
}
