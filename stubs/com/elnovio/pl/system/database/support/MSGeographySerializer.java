// Stand-in for the platform's SQL Server geography serializer: a point in SQL Server's native
// geography format (SRID 4326, version 1, single point, latitude before longitude).
package com.elnovio.pl.system.database.support;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MSGeographySerializer {
  private static final int SRID_WGS84 = 4326;
  private static final byte VERSION = 1;
  private static final byte VALID_SINGLE_POINT = 0x0C;

  public static byte[] fromPoint(SpatialPoint point) {
    ByteBuffer buffer = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
    buffer.putInt(SRID_WGS84);
    buffer.put(VERSION);
    buffer.put(VALID_SINGLE_POINT);
    buffer.putDouble(point.getLatitude().doubleValue());
    buffer.putDouble(point.getLongitude().doubleValue());
    return buffer.array();
  }

  public static SpatialPoint toPoint(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    buffer.position(6);
    double latitude = buffer.getDouble();
    double longitude = buffer.getDouble();
    return new SpatialPoint(BigDecimal.valueOf(longitude), BigDecimal.valueOf(latitude));
  }
}
