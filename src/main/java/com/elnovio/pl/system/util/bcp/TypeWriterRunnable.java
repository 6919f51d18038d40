/*
 * Writes every bean of one entity type into BCP files, one file per destination chosen for that
 * type. The constructor reads the parent BCPDatabaseWriter's BCP info, staging flag and user-type
 * set, and computes the destinations once. run() writes each destination through the parent's
 * matching file manager, logs row counts and timings, and appends each produced BCPFile to the
 * parent's shared _filesWritten collection. It then bumps the seed-gen progress MBean if one is
 * registered.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.performance.management.jmx.DatagenMBeanUtil;
import com.elnovio.pl.performance.management.jmx.DatagenSeedGenProgressTrackerMBean;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;
import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.EnumSet;

/**
 * Class representing a unit of work for generating a BCP file for a single type.
 */
class TypeWriterRunnable implements Runnable {
  /**
   * Shared by all instances. It prints at most three decimals, e.g. 2.5 stays "2.5" and 0.33333
   * becomes "0.333".
   */
  private static final DecimalFormat _outputFormat = new DecimalFormat("#.###");
  /**
   * The parent BCP writer created.
   */
  private final BCPDatabaseWriter _bcpDatabaseWriter;
  /**
   * The type being processed.
   */
  private IEntityType _type;
  /**
   * The destinations the type is processed to.
   */
  private EnumSet<IBCPInfo.BCPDestination> _destinations;

  /**
   * Creates a new TypeWriterRunnable for the given IEntityType, with destinations taken from the IBCPInfo of the
   * parent writer.
   */
  public TypeWriterRunnable(BCPDatabaseWriter bcpDatabaseWriter, IEntityType type) {
    _bcpDatabaseWriter = bcpDatabaseWriter;
    _type = type;
    // Destinations are fixed here, so later changes to the parent's staging flag or user-type set
    // do not affect this runnable.
    _destinations = _bcpDatabaseWriter._bcpInfo.getBCPFileDestinationForType(type, _bcpDatabaseWriter._staging, _bcpDatabaseWriter._typesToGenerateToUsers);
  }

  @Override
  public void run() {
    // Any failure is rethrown unchecked
    try {
      writeTypeToBCP(_type);
      final String SEED_GEN_TRACKER_MBEAN_NAME = "com.elnovio.pl.performance.datagen:type=DatagenProgressTracker,name=SeedGen";
      // The progress counter is bumped only after writeTypeToBCP returns, so a failed write never
      // counts as a written type.
      DatagenSeedGenProgressTrackerMBean seedGenTrackerMBean = (DatagenSeedGenProgressTrackerMBean) DatagenMBeanUtil.getMBeanByName(SEED_GEN_TRACKER_MBEAN_NAME);
      if (seedGenTrackerMBean == null) {
        PLLoggerCategory.DATAGEN.warn("MBean '{}' isn't registered! Skipping value update of property 'NumBaseBCPFilesWritten' on it.", SEED_GEN_TRACKER_MBEAN_NAME);
      } else {
        seedGenTrackerMBean.incrementNumBaseBCPTypesWritten();
      }
    } catch (Throwable t) {
      ExceptionUtil.throwUnchecked(t);
    }
  }

  /**
   * Writes the type out to a BCP file for each of its destinations.
   *
   * @throws java.io.IOException
   * @throws java.sql.SQLException
   */
  private void writeTypeToBCP(IEntityType type) throws IOException, SQLException {
    PLLoggerCategory.DATAGEN.info("Writing beans of type: " + type.getName() + " to:" + _destinations.toString());
    // These checks are independent rather than else-if, so one type may be written to several
    // destinations, each producing its own BCPFile.
    if (_destinations.contains(IBCPInfo.BCPDestination.UNITS_MAIN)) {
      writeTypeWithManager(type, _bcpDatabaseWriter._fileManagerUnits);
    }
    if (_destinations.contains(IBCPInfo.BCPDestination.UNITS_STAGING)) {
      writeTypeWithManager(type, _bcpDatabaseWriter._fileManagerStagingUnits);
    }
    if (_destinations.contains(IBCPInfo.BCPDestination.USERS_MAIN)) {
      writeTypeWithManager(type, _bcpDatabaseWriter._fileManagerUsers);
    }
    if (_destinations.contains(IBCPInfo.BCPDestination.USERS_STAGING)) {
      writeTypeWithManager(type, _bcpDatabaseWriter._fileManagerStagingUsers);
    }
  }

  private void writeTypeWithManager(IEntityType type, BCPFileManager manager) throws IOException, SQLException {
    long start = System.currentTimeMillis();
    // The timing covers only the file manager's write, not the logging that follows.
    BCPFile bcpFile = manager.writeTypeToBCPFile(type, _bcpDatabaseWriter._bcpInfo);
    long numMillisecondsForWrite = System.currentTimeMillis() - start;
    long beanCount = bcpFile.getNumRows();
    // Zero rows would divide by zero, so the average is forced to 0. For example, 500 ms over 200
    // rows gives 2.5 ms per bean.
    double millisecondsPerBean = beanCount > 0 ? (double) numMillisecondsForWrite / (double) beanCount : 0;
    PLLoggerCategory.DATAGEN.info(bcpFile.getTableName() + " : " + bcpFile.getBCPFilename() +
        " under " + bcpFile.getDir());

    StringBuilder info = new StringBuilder(100);
    info.append("Wrote ");
    info.append(beanCount);
    info.append(" beans of type: ");
    info.append(type.getName());
    // Timing details are logged only when at least one row was written.
    if (beanCount > 0) {
      info.append(" in ");
      info.append(convertMilliSecondsToTimeElapsedString(numMillisecondsForWrite));
      info.append(" for an average of ");
      info.append(_outputFormat.format(millisecondsPerBean));
      info.append(" ms/bean");
    }
    PLLoggerCategory.DATAGEN.info(info.toString());
    // Every destination written adds one entry to the parent's list.
    _bcpDatabaseWriter._filesWritten.add(bcpFile);
  }

  /**
   * Splits the duration into hours, minutes, seconds and leftover milliseconds, dropping zero
   * parts. For example, 3723456 ms gives 1 h (remainder 123456), 2 m (remainder 3456), 3 s
   * (remainder 456), which reads "1h 2m 3s 456ms". Exactly 60000 ms gives "1m", and 0 ms gives an
   * empty string.
   */
  private String convertMilliSecondsToTimeElapsedString(long remainingTotalMilliSeconds) {
    int hours = 0;
    int minutes = 0;
    int seconds = 0;

    if (remainingTotalMilliSeconds >= 3600000L) {
      hours = (int) (remainingTotalMilliSeconds / 3600000L);
      remainingTotalMilliSeconds = remainingTotalMilliSeconds % 3600000L;
    }
    if (remainingTotalMilliSeconds >= 60000L) {
      minutes = (int) (remainingTotalMilliSeconds / 60000L);
      remainingTotalMilliSeconds = remainingTotalMilliSeconds % 60000L;
    }
    if (remainingTotalMilliSeconds >= 1000L) {
      seconds = (int) (remainingTotalMilliSeconds / 1000L);
      remainingTotalMilliSeconds = remainingTotalMilliSeconds % 1000L;
    }

    String hoursString = hours > 0 ? hours + "h " : "";
    String minutesString = minutes > 0 ? minutes + "m " : "";
    String secondsString = seconds > 0 ? seconds + "s " : "";
    String msString = remainingTotalMilliSeconds > 0 ? remainingTotalMilliSeconds + "ms" : "";

    // trim removes the trailing space left when the last non-empty part is hours, minutes or
    // seconds.
    return (hoursString + minutesString + secondsString + msString).trim();
  }
}
