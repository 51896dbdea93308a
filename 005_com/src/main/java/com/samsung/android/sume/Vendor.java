/*
 * Lists vendor constants, with NONE as a marker that all() leaves out.
 */
package com.samsung.android.sume;

import java.util.Arrays;

public enum Vendor
{
  NONE, QCOM, SLSI, MTEK;

  // all vendors except NONE
  public static Vendor[] all()
  {
    return Arrays.stream( Vendor.values() ).filter( vendor -> vendor != NONE )
      .toArray( Vendor[]::new );
  }

}
