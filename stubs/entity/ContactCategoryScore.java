// Stand-in for the platform's generated entity ContactCategoryScore.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.ReviewCategory;

public interface ContactCategoryScore extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactCategoryScore");
  StandInEntityType.Prop ADDRESSBOOKUID_PROP = new StandInEntityType.Prop("ContactCategoryScore", "AddressBookUID");
  StandInEntityType.Prop REVIEWCATEGORY_PROP = new StandInEntityType.Prop("ContactCategoryScore", "ReviewCategory");
  StandInEntityType.Prop SCORE_PROP = new StandInEntityType.Prop("ContactCategoryScore", "Score");

  String getAddressBookUID();

  ReviewCategory getReviewCategory();

  Integer getScore();

  Contact getContact();
}
