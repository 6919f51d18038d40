// Stand-in for the platform's Oracle geometry serializer: reads a point from well-known binary.
package com.elnovio.pl.system.database.support;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OracleGeographySerializer {
  public static SpatialPoint toPoint(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    buffer.order(buffer.get() == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    buffer.getInt();
    double longitude = buffer.getDouble();
    double latitude = buffer.getDouble();
    return new SpatialPoint(BigDecimal.valueOf(longitude), BigDecimal.valueOf(latitude));
  }
}
