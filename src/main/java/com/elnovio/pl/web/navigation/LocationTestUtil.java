/*
 * Static helper that returns the bundle a location holds, read through Location.getBundle.
 */
package com.elnovio.pl.web.navigation;

import gw.pl.persistence.core.Bundle;

public class LocationTestUtil
{
  public static Bundle getLocationBundle( Location location )
  {
    return location.getBundle();
  }
}
