// Stand-in for the platform's generated entity CommonContact, the delegate that the contact entities of all
// products share.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.locale.UserMessage;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.ContactTagType;

public interface CommonContact extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("CommonContact");

  ContactTagType[] getTagTypes();

  void setTagTypes(ContactTagType[] tagTypes);

  /** Checks the contact's relationships against the contact relationship configuration. */
  RelationshipValidation validateRelationships();

  /** The outcome of a check of a contact's relationships. */
  interface RelationshipValidation {
    UserMessage[] getErrors();
  }
}
