package com.elnovio.api.util;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Address;
import entity.GeocodeWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.math.RandomUtils;

import typekey.GeocodeStatus;

/**
 * A collection of utilities to support the geocode smoke tests.
 */
@PublishInGosu
public class GeocodeSmokeTestUtil {

  /**
   * @return number of geocode workitems in the queue
   */
  public static Integer countGeocodeWorkItems( ) {
    PLLoggerCategory.SERVER.warn("GeocodeSmokeTestUtil.countGeocodeWorkItems called.");
    QueryImpl query = new QueryImpl(GeocodeWorkItem.TYPE.get());
    int i = query.getProcessor().getCount();
    PLLoggerCategory.SERVER.warn("GeocodeSmokeTestUtil.countGeocodeWorkItems returning: " + i + " workitems left.");
    return StaticInt.get(i);
  }

  /**
   * Updates all Addresses, setting their Geocodestatus to TC_NONE and spatialpoint to null.
   * @return the count of records updated.
   */
  public static int resetAllGeocodes( ) {
    PLLoggerCategory.SERVER.warn("GeocodeSmokeTestUtil.resetAllGeocodes called.");
    // One-element array lets the anonymous runnable hand its update count back out of the
    // transaction.
    final int[] updateCount = new int[1];
    DBTestUtil.updateInTx(new GWRunnable() {
      @Override
      public void run() throws Exception {
        Query query = new QueryImpl(Address.TYPE.get());
        Map<IEntityPropertyInfo, Object> map = new HashMap<IEntityPropertyInfo, Object>();
        map.put(Address.GEOCODESTATUS_PROP.get(), GeocodeStatus.TC_NONE.get());
        map.put(Address.SPATIALPOINT_PROP.get(), null);
        updateCount[0] = DatabaseDependencies.getDatabaseEntityWriter().update(map, query);
      }
    });
    // Cached entities would still show the old status and point after the bulk update, so the
    // cache is emptied.
    PLDependencies.getGlobalCache().evictAll();

    Database database = DatabaseDependencies.getDatabase();
    // Statistics are refreshed only on Oracle, after every address row has changed.
    if ((Object)database.getDBSupport() instanceof OracleSupport) {
      DBStatisticsStatus status = new DBStatisticsStatus();
      PLLoggerCategory.SERVER.warn("Calling updateDatabaseStatistics");
      DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(false, status, true, false, false);
    }
    return updateCount[0];
  }

  /**
   * reset up to the given percentage of address (selected randomly) for Geocode consideration.
   * @param percent going to process, not precise, +0-1.
   */
  public static int resetSomeAddresses(int percent) {
    return setSomeAddresses(GeocodeStatus.TC_NONE.get(), percent);
  }

  private static int setSomeAddresses(GeocodeStatus status, int percent) {
    // Only 1 to 9 percent is accepted, and only when assertions are enabled.
    assert(percent > 0 && percent < 10);

    final int total = getTotalCount();
    // Integer division rounds down: 4 percent of 1234 addresses gives 49.
    final int target = total * percent / 100;

    // Positions fall in 0 to total-1; with zero addresses the random draw receives a bound of
    // zero.
    Set<Integer> numbers = generateNUniqueRandomsInRange(target, total);

    return setSomeAddresses(status, numbers);
  }

  /**
   * Sets the given addresses to the given geocode status and clears their spatial point.
   * Use resetAllGeocodes() to reset all addresses.
   * @param numbers positions of the addresses to set within the address query results
   * @return the count of records updated.
   */
  public static int setSomeAddresses(final GeocodeStatus status, final Set<Integer> numbers) {

    IQueryBeanResult qp = new QueryImpl(Address.TYPE.get()).getProcessor();
    Bundle bundle = new EntityBundleImpl();

    int count = 0;
    // A sorted set such as the one from the random draw visits positions in ascending order.
    for (Integer current : numbers) {
      // Each number is an offset into the full address query, so a position past the end of the
      // results throws.
      Iterator results = qp.iterator(current);
      if (!results.hasNext()) {
        throw new IllegalStateException("Cannot find next record from " + current + ":" + qp);
      }
      Address toReset = (Address) results.next();
      // The address is added to the writable bundle before being changed so the commit persists
      // it.
      toReset = (Address) bundle.add(toReset);
      toReset.setGeocodeStatus(status);
      toReset.setSpatialPoint(null);
      // Commits every 500 changes and starts a fresh bundle, keeping each transaction bounded.
      if (++count % 500 == 0) { // commit in batches of 500.
        PLLoggerCategory.SERVER.warn("resetSomeAddresses: Reset 500 addresses, time for a new bundle.");
        bundle.commit();
        bundle = new EntityBundleImpl();
      }

    }
    // Commits the remainder; with an empty set this commits an empty bundle and returns 0.
    bundle.commit();
    return StaticInt.get(count);
  }

  private static int getTotalCount() {
    IQueryBeanResult<Address> processor = new QueryImpl(Address.TYPE.get()).getProcessor();
    return processor.getCount();
  }

  private static Set<Integer> generateNUniqueRandomsInRange(int numbersToGenerate, int maxValue) {
    Set<Integer> s = new TreeSet<Integer>();
    for (int count = 0 ; count < numbersToGenerate ; count++) {
      // Up to 1000 draws per wanted number; if all collide, fewer than numbersToGenerate values
      // come back.
      for (int tries = 0 ; tries < 1000 ; tries++) {
        Integer i = StaticInt.get(RandomUtils.nextInt(maxValue));
        if (!s.contains(i)) {
          s.add(i);
          break; // next count.
        }
      }
    }
    return s;
  }
}
