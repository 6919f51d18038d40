package com.elnovio.api.web.tools;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.ProcessHistory;

import gw.api.util.DateUtil;
import gw.pl.persistence.core.Bundle;
import gw.testharness.DoNotRunInHarness;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.TestBase;

import java.util.Date;
import java.util.Random;

import typekey.BatchProcessType;

@ProductUnderTest({ProductType.PX})
@DoNotRunInHarness
public class BatchProcessInfoPageTest extends TestBase {

  /**
   * This method creates some batch process history records for easier testing of the Batch Process Info Page.
   */
  public void testGenerateSomeDataForGraphTesting() {
    int daysBefore = 20;
    Date now = DateUtil.currentDate();
    Random rand = new Random();
    // one archive process record per day, starting now and going back daysBefore days.
    Bundle bundle = new EntityBundleImpl();
    // Record i starts i days before now, so the newest is today and the oldest 19 days back.
    for (int i = 0 ; i < daysBefore ; i++) {
      ProcessHistory ph = new ProcessHistory(bundle);
      ph.setServerId(PLDependencies.getEnvironment().getServerId());
      ph.setProcessType(BatchProcessType.TC_ARCHIVE.get());
      ph.setRanToCompletion(rand.nextBoolean());
      Date startDate = DateUtil.addDays(now, -1 * i);
      ph.setStartDate(startDate);
      // Run length is 0 to 100098 seconds, the sum of two random ranges.
      Date completeDate = DateUtil.addSeconds(startDate, (rand.nextInt(100) + rand.nextInt(100000)));
      ph.setCompleteDate(completeDate);
      ph.setOpsPerformed(rand.nextInt(100));
    }
    // All records are in one bundle and saved in a single commit.
    bundle.commit();
  }
}
