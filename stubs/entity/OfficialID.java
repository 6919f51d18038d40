// Stand-in for the platform's generated entity OfficialID.
package entity;

import com.elnovio.commons.entity.type2.StandInDataType;
import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.Jurisdiction;
import typekey.OfficialIDType;

public interface OfficialID extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("OfficialID");
  StandInEntityType.Prop OFFICIALIDTYPE_PROP = new StandInEntityType.Prop("OfficialID", "OfficialIDType");
  StandInEntityType.Prop OFFICIALIDVALUE_PROP = new StandInEntityType.Prop("OfficialID", "OfficialIDValue");
  StandInEntityType.Prop STATE_PROP = new StandInEntityType.Prop("OfficialID", "State");

  OfficialIDType getOfficialIDType();

  @StandInDataType.Named("ssn") String getOfficialIDValue();

  Jurisdiction getState();

  Contact getContact();
}
