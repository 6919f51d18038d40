// Stand-in for the platform's PostGIS serializer: a point as extended well-known binary (EWKB,
// little endian, SRID 4326), the text form PostgreSQL's COPY reads for a geography column.
package com.elnovio.pl.system.database.support;

import gw.api.database.spatial.SpatialPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PostgreSQLPostGISGeographySerializer {
  private static final int POINT_WITH_SRID = 0x20000001;
  private static final int SRID_WGS84 = 4326;

  public static byte[] fromPoint(SpatialPoint point) {
    ByteBuffer buffer = ByteBuffer.allocate(25).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put((byte) 1);
    buffer.putInt(POINT_WITH_SRID);
    buffer.putInt(SRID_WGS84);
    buffer.putDouble(point.getLongitude().doubleValue());
    buffer.putDouble(point.getLatitude().doubleValue());
    return buffer.array();
  }
}
