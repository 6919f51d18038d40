// Stand-in for the platform's generated entity ContactContact.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.ContactRel;

public interface ContactContact extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactContact");
  StandInEntityType.Prop SOURCECONTACT_PROP = new StandInEntityType.Prop("ContactContact", "SourceContact");
  StandInEntityType.Prop RELATEDCONTACT_PROP = new StandInEntityType.Prop("ContactContact", "RelatedContact");
  StandInEntityType.Prop RELATIONSHIP_PROP = new StandInEntityType.Prop("ContactContact", "Relationship");

  Contact getSourceContact();

  Contact getRelatedContact();

  ContactRel getRelationship();
}
