package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;

import typekey.UnitOfDistance;

/**
 * Replication handler for spatial points. Generates a random point near the original point location.
 */
public class ReplicationHandlerSpatialPoint extends ReplicationHandler {

  /**
   * Creates a new instance.
   *
   * @param bcpStats the BCP statistics instance to use.
   * @param tableNameMixedCase the name of the table that will be affected by this replication handler.
   * @param perfResourceFactory The factory the factory instance for generating the test resources for this
   * replication operation. If no factory is needed by the implementation of this method then null may be
   * passed.
   */
  public ReplicationHandlerSpatialPoint(final IBCPStats bcpStats, final String tableNameMixedCase,
      final PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableNameMixedCase, perfResourceFactory);
  }

  @Override
  public String replicate(final String originalPointWKT, final String columnName, final long originalRowNumber,
      final long currentReplication) {
    // Null and empty values are returned unchanged, because there is no point to parse and the
    // column stays empty in the copy.
    if (originalPointWKT == null || originalPointWKT.length() == 0) {
      return originalPointWKT;
    } else {
      // create a random point within a mile of the original point
      final BigDecimal quarterMileInMM = GeodataUtils.getUnitOfDistanceInMilimeters(UnitOfDistance.TC_MILE).multiply(
          BigDecimal.valueOf(1L));
      // The replacement lies up to one mile from the original, in a random direction, and is
      // returned as well-known text like its input.
      return getRandomPointNearGivenPoint(SpatialPoint.parse(originalPointWKT), quarterMileInMM).getWellKnownText();
    }
  }

  private SpatialPoint getRandomPointNearGivenPoint(final SpatialPoint spatialPoint, final BigDecimal distanceInMM) {
    // The angle is a whole degree from 0 to 359, and the distance runs from zero up to the given
    // millimetre count.
    return GeodataUtils.getPointAtGivenDistanceAndAngleFromCenterPointForTests(spatialPoint.getLatitude().doubleValue(),
        spatialPoint.getLongitude().doubleValue(),
        GlobalRandomSource.GW_RANDOM.nextInt(360), GlobalRandomSource.GW_RANDOM.NUM.nextLong(0L, distanceInMM.longValue()), 4, true);
  }

}
