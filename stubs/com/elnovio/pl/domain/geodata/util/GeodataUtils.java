// Stand-in for the platform's geodata helpers: distances on a spherical earth.
package com.elnovio.pl.domain.geodata.util;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;

import typekey.UnitOfDistance;

public class GeodataUtils {
  private static final double EARTH_RADIUS_MM = 6371008.8 * 1000;

  public static BigDecimal getUnitOfDistanceInMilimeters(UnitOfDistance unit) {
    return unit == UnitOfDistance.TC_MILE ? new BigDecimal("1609344") : new BigDecimal("1000000");
  }

  /**
   * The point at the given distance (in millimetres) and compass angle (degrees) from the centre,
   * with its coordinates rounded to the given number of decimal places.
   */
  public static SpatialPoint getPointAtGivenDistanceAndAngleFromCenterPointForTests(double latitude, double longitude, int angleDegrees,
                                                                                    long distanceMM, int scale, boolean round) {
    double lat1 = Math.toRadians(latitude);
    double lng1 = Math.toRadians(longitude);
    double bearing = Math.toRadians(angleDegrees);
    double d = distanceMM / EARTH_RADIUS_MM;
    double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(bearing));
    double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
    BigDecimal lat = BigDecimal.valueOf(Math.toDegrees(lat2));
    BigDecimal lng = BigDecimal.valueOf(Math.toDegrees(lng2));
    if (round) {
      lat = lat.setScale(scale, RoundingMode.HALF_UP);
      lng = lng.setScale(scale, RoundingMode.HALF_UP);
    }
    return new SpatialPoint(lng, lat);
  }

  /** The distance in the unit. */
  public static double convertDistanceFromMillimeters(UnitOfDistance unit, double millimeters) {
    return millimeters / getUnitOfDistanceInMilimeters(unit).doubleValue();
  }

  /** The great-circle distance between the points in millimetres (haversine formula). */
  public static double getDistanceInMillimeters(SpatialPoint from, SpatialPoint to) {
    double lat1 = Math.toRadians(from.getLatitude().doubleValue());
    double lat2 = Math.toRadians(to.getLatitude().doubleValue());
    double dLat = lat2 - lat1;
    double dLng = Math.toRadians(to.getLongitude().doubleValue() - from.getLongitude().doubleValue());
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 2 * EARTH_RADIUS_MM * Math.asin(Math.sqrt(a));
  }
}
