// Stand-in for Unity Ads' metadata: values are kept here; with no Unity service, commit has
// nothing to hand them on to.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
  private final Map<String, Object> values = new HashMap<>();

  public MetaData(Context context) {
  }

  public void set(String key, Object value) {
    values.put(key, value);
  }

  public void commit() {
  }
}
