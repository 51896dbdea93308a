/*
 * A concurrent string-keyed map whose generic get casts the stored value to the caller's type
 * without checks.
 */
package com.samsung.android.sume;

import java.util.concurrent.ConcurrentHashMap;

public class PDKMap extends ConcurrentHashMap<String, Object>
{
  public <T> T get( String key) { return (T) super.get( key);  }

  @Override public Object get( Object key) { return super.get( key);  }

  @Override public boolean containsKey( Object key) { return super.containsKey( key); }

  @Override public Object put( String key, Object value) { return super.put( key, value);  }

  @Override
  public Object clone() {
    final var copy= new PDKMap();
    // The copy is a new PDKMap holding the same value objects, which are not themselves copied.
    for ( final var entry : this.entrySet() ) copy.put( entry.getKey(), entry.getValue());

    return copy;
  }
}
