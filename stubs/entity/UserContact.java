// Stand-in for the platform's generated entity class UserContact: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class UserContact extends Person {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("UserContact");
  public static final StandInEntityType.Prop EMPLOYEENUMBER_PROP = new StandInEntityType.Prop("UserContact", "EmployeeNumber");

  public UserContact(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected UserContact(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getEmployeeNumber() {
    return (String) get("EmployeeNumber");
  }

  public void setEmployeeNumber(String value) {
    set("EmployeeNumber", value);
  }
}
