/*
 * Builds UserContact entities for tests on the person builder base, giving the base constructor a
 * fresh unique integer. uiReadyUserContact presets a first name and a generated last name.
 */
package gw.api.databuilder;

import entity.Contact;
import entity.UserContact;

public class UserContactBuilder extends PersonBuilderBase<UserContact, UserContactBuilder> {
  /**
   * Static, so every builder instance draws last names from this one prefixed sequence.
   */
  private static final SequentialStringGenerator LAST_NAME_GENERATOR = SequentialStringGenerator.withPrefix("Jones");

  public UserContactBuilder() {
    super(UserContact.TYPE.get(), UniqueKeyGenerator.get().nextInteger());
  }

  public static UserContactBuilder uiReadyUserContact() {
    return new UserContactBuilder().withFirstName("First").withUniqueLastName();
  }

  public UserContactBuilder withUniqueLastName() {
    set(UserContact.LASTNAME_PROP.get(), LAST_NAME_GENERATOR);
    return this;
  }

  public UserContactBuilder withEmployeeNumber(String employeeNumber) {
    set(UserContact.EMPLOYEENUMBER_PROP.get(), employeeNumber);
    return this;
  }

  public UserContactBuilder withContactCategoryScore(ContactCategoryScoreBuilder catBuilder) {
    // Scores go into an array property, so repeated calls add several scores instead of replacing
    // one.
    addArrayElement(Contact.CATEGORYSCORES_PROP.get(), catBuilder);
    return this;
  }
}
