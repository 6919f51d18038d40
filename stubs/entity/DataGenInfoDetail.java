// Stand-in for the platform's generated entity class DataGenInfoDetail (one line of a DataGenInfo's description): a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class DataGenInfoDetail extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("DataGenInfoDetail");

  public DataGenInfoDetail(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected DataGenInfoDetail(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public DataGenInfo getDataGenInfo() {
    return (DataGenInfo) get("DataGenInfo");
  }

  public void setDataGenInfo(DataGenInfo value) {
    set("DataGenInfo", value);
  }

  public Integer getNumIndents() {
    return (Integer) get("NumIndents");
  }

  public void setNumIndents(Integer value) {
    set("NumIndents", value);
  }

  public String getDescription() {
    return (String) get("Description");
  }

  public void setDescription(String value) {
    set("Description", value);
  }

  public Integer getDisplayOrder() {
    return (Integer) get("DisplayOrder");
  }

  public void setDisplayOrder(Integer value) {
    set("DisplayOrder", value);
  }
}
