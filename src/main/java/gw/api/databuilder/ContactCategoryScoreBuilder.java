/*
 * Builds ContactCategoryScore entities holding an address-book UID, a review category and a score.
 * createDefault fills all three: the UID and the score come from UniqueKeyGenerator, and the
 * category is the general review category.
 */
package gw.api.databuilder;

import entity.ContactCategoryScore;

import typekey.ReviewCategory;

public class ContactCategoryScoreBuilder extends DataBuilder<ContactCategoryScore, ContactCategoryScoreBuilder> {

  public ContactCategoryScoreBuilder() {
    super(ContactCategoryScore.TYPE.get());
  }

  public ContactCategoryScoreBuilder withAddressBookUID(String abuid) {
    set(ContactCategoryScore.ADDRESSBOOKUID_PROP.get(), abuid);
    return self();
  }

  public ContactCategoryScoreBuilder withReviewCategory(ReviewCategory reviewCategory) {
    set(ContactCategoryScore.REVIEWCATEGORY_PROP.get(), reviewCategory);
    return self();
  }

  public ContactCategoryScoreBuilder withScore(Integer score) {
    set(ContactCategoryScore.SCORE_PROP.get(), score);
    return self();
  }

  public static ContactCategoryScoreBuilder createDefault() {
    // Both generated values come from the shared generator, so each call to createDefault yields
    // different data.
    String abuid = UniqueKeyGenerator.get().nextID();
    ReviewCategory reviewCategory = ReviewCategory.TC_GENERAL;
    int score = UniqueKeyGenerator.get().nextInteger();

    return new ContactCategoryScoreBuilder()
        .withAddressBookUID(abuid)
        .withReviewCategory(reviewCategory)
        .withScore(score);
  }
}
