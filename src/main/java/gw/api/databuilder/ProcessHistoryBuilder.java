/*
 * Builds ProcessHistory test entities through the DataBuilder fluent setters, stamping each new
 * builder with the current system-clock time as its start date.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.ProcessHistory;
import typekey.BatchProcessType;

import java.util.Date;

public class ProcessHistoryBuilder extends DataBuilder<ProcessHistory, ProcessHistoryBuilder> {
  public ProcessHistoryBuilder() {
    super(ProcessHistory.TYPE.get());
    // The start date is set at construction, so a later withStartDate call replaces this default.
    this.withStartDate(PLDependencies.getSystemClock().getDateTime());
  }

  public ProcessHistoryBuilder withStartDate(Date startDate) {
    set(ProcessHistory.STARTDATE_PROP.get(), startDate);
    return this;
  }

  public ProcessHistoryBuilder withBatchProcessType(BatchProcessType bpType) {
    set(ProcessHistory.PROCESSTYPE_PROP.get(), bpType);
    return this;
  }
}
