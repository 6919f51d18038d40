// Stand-in for the platform's generated entity class ProcessHistory, the record of a batch process run: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

/**
 * Makes a batch process record in a bundle; only ProcessType and StartDate have handles and
 * getters, while the other four fields can be set but not read back here.
 */
public class ProcessHistory extends EntityBase implements KeyableBean {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("ProcessHistory");
  public static final StandInEntityType.Prop PROCESSTYPE_PROP = new StandInEntityType.Prop("ProcessHistory", "ProcessType");
  public static final StandInEntityType.Prop STARTDATE_PROP = new StandInEntityType.Prop("ProcessHistory", "StartDate");

  public ProcessHistory(Bundle bundle) {
    super(TYPE.get(), bundle);
  }

  public typekey.BatchProcessType getProcessType() {
    return (typekey.BatchProcessType) get("ProcessType");
  }

  public void setProcessType(typekey.BatchProcessType value) {
    set("ProcessType", value);
  }

  public java.util.Date getStartDate() {
    return (java.util.Date) get("StartDate");
  }

  public void setStartDate(java.util.Date value) {
    set("StartDate", value);
  }

  public void setCompleteDate(java.util.Date value) {
    set("CompleteDate", value);
  }

  public void setServerId(String value) {
    set("ServerId", value);
  }

  public void setRanToCompletion(Boolean value) {
    set("RanToCompletion", value);
  }

  public void setOpsPerformed(Integer value) {
    set("OpsPerformed", value);
  }
}
