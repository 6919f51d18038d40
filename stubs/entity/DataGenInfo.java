// Stand-in for the platform's generated entity class DataGenInfo (a record of one data generation): a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Date;
import java.util.function.Supplier;

import typekey.DataGenActionType;
import typekey.DataGenStatusType;

public class DataGenInfo extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("DataGenInfo");
  public static final StandInEntityType.Prop DETAILS_PROP = new StandInEntityType.Prop("DataGenInfo", "Details");

  public DataGenInfo(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected DataGenInfo(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public DataGenActionType getAction() {
    return (DataGenActionType) get("Action");
  }

  public void setAction(DataGenActionType value) {
    set("Action", value);
  }

  public String getBuildVersion() {
    return (String) get("BuildVersion");
  }

  public void setBuildVersion(String value) {
    set("BuildVersion", value);
  }

  public String getDescription() {
    return (String) get("Description");
  }

  public void setDescription(String value) {
    set("Description", value);
  }

  public Date getPerformDate() {
    return (Date) get("PerformDate");
  }

  public void setPerformDate(Date value) {
    set("PerformDate", value);
  }

  public DataGenStatusType getStatus() {
    return (DataGenStatusType) get("Status");
  }

  public void setStatus(DataGenStatusType value) {
    set("Status", value);
  }

  public DataGenInfoDetail[] getDetails() {
    return (DataGenInfoDetail[]) get("Details");
  }

  public void addToDetails(DataGenInfoDetail detail) {
    addArrayElement((gw.entity.IArrayPropertyInfo) DETAILS_PROP.get(), detail);
  }
}
