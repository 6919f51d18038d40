/*
 * Helpers for datagen beans: look up a registered bean by name, register a bean after removing any
 * bean already registered under its name, and format durations and plural words for display.
 */
package com.elnovio.pl.performance.management.jmx;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.plugin.management.GWMBean;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

@PublishInGosu
public class DatagenMBeanUtil {

  /**
   * Prints only nonzero day, hour and minute fields, but always prints seconds. For example,
   * 90061000 ms prints as 1d:1h:1m:1s, 60000 as 1m:0s and 0 as 0s.
   */
  private static final PeriodFormatter DDHHMMSS_TIME_FORMATTER =
    new PeriodFormatterBuilder()
      .appendDays().appendSuffix("d")
      .appendSeparator(":")
      .appendHours().appendSuffix("h")
      .appendSeparator(":")
      .appendMinutes().appendSuffix("m")
      .appendSeparator(":")
      .printZeroIfSupported()
      .appendSeconds().appendSuffix("s")
      .toFormatter();


  public static DatagenBCPReplicateProgressTrackerMBean forceRegisterBCPReplicateProgressTrackerMBean() {
    return forceRegisterMBean(new DatagenBCPReplicateProgressTrackerMBean());
  }

  /**
   * Unchecked cast: asking for the wrong bean type fails with ClassCastException at the caller's
   * assignment, not here.
   */
  public static <T extends GWMBean> T getMBeanByName(String mbeanName) {
    return (T) ServerDependencies.getManagementAgent().getBeanByName(mbeanName);
  }

  public static <T extends GWMBean> T forceRegisterMBean(T newMBean) {
    // Lookup is by bean name, so a bean from an earlier registration is replaced by this new
    // instance.
    T alreadyRegisteredMBean = getMBeanByName(newMBean.getBeanName());
    if (alreadyRegisteredMBean != null) {
      PLLoggerCategory.DATAGEN.info("Unregistering MBean: '{}' to do a force-register.", newMBean);
      ServerDependencies.getManagementAgent().unregisterBean(newMBean);
    }

    PLLoggerCategory.DATAGEN.info("Registering MBean: '{}'", newMBean);
    ServerDependencies.getManagementAgent().registerBean(newMBean);

    return newMBean;
  }

  public static String formatDurationInMillisAsUserFriendlyString(long millisecs) {
    return DDHHMMSS_TIME_FORMATTER.print(new Period(millisecs, PeriodType.dayTime()));
  }

  public static String pluralizeWord(String word) {
    // Only a trailing y is rewritten, so entity becomes entities, and file becomes files.
    return word.endsWith("y") ? word.replaceAll("y$", "ies") : word + "s";
  }
}
