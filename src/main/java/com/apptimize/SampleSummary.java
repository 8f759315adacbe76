/*
 * Makes a sample record that also carries a list of summary entries. writeJson puts the entries,
 * as a JSON array, under the second key, and getTypeName reports the first key as the record's
 * type. getItems gives read-only access to the list.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleSummary extends SampleRecord {
  private List<SummaryEntry> entries;

  public SampleSummary(long time, double value, List<SummaryEntry> entries) {
    super(time, value);
    this.entries = entries;
  }

  @Override
  protected void writeJson(JSONObject json) throws JSONException {
    json.put(KEYS[1], SummaryEntry.toJsonArray(entries));
  }

  @Override
  protected String getTypeName() {
    return KEYS[0];
  }

  public List<SummaryEntry> getItems() {
    // This is a view over the constructor's list, not a copy, so later changes the caller makes to
    // that list still show through.
    return Collections.unmodifiableList(entries);
  }

  // Each constant is XOR-decoded with a five-value key.
  private static String decode(String encoded) {
    // Each char is XORed with the key picked by its index modulo 5, so index 6 uses the second
    // key. The result is interned.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 98;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] KEYS = new String[]{
      decode(""),
      decode(""),
  };
}
