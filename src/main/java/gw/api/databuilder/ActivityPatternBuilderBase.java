/*
 * Sets ActivityPattern properties through the inherited set method, and each with-method returns
 * self() so calls chain on the concrete builder type B. The no-argument constructor only picks a
 * random priority. The subject constructor also fills the subject, a code made unique by the
 * shared key generator, and mandatory true. The random methods draw from the typekey lists, or
 * from a fresh Random on each call.
 */
package gw.api.databuilder;

import entity.ActivityPattern;

import java.util.List;
import java.util.Random;

import typekey.ActivityType;

public abstract class ActivityPatternBuilderBase<T extends ActivityPattern, B extends ActivityPatternBuilderBase<T, B>>
    extends DataBuilder<T, B> {
  public ActivityPatternBuilderBase() {
    super(ActivityPattern.TYPE.get());
    withRandomPriority();
  }

  public ActivityPatternBuilderBase(String subject) {
    super(ActivityPattern.TYPE.get());
    withSubject(subject);
    withCode("General" + UniqueKeyGenerator.get().nextID());
    withRandomPriority();
    withMandatory(true);
  }

  public B withSubject(String subject) {
    set(ActivityPattern.SUBJECT_PROP.get(), subject);
    return self();
  }

  public B withRandomSubject() {
    String subject = "Test subject " + UniqueKeyGenerator.get().nextID();
    set(ActivityPattern.SUBJECT_PROP.get(), subject);
    return self();
  }

  public B withCode(String code) {
    set(ActivityPattern.CODE_PROP.get(), code);
    return self();
  }

  public B withPriority(String priority) {
    set(ActivityPattern.PRIORITY_PROP.get(), priority);
    return self();
  }

  public B withRandomPriority() {
    List ps = typekey.Priority.TYPE.get().getTypeKeys(true);
    // The index is chosen by gw.api.util.Math.random with the list size minus one as its argument,
    // the same pattern withRandomType uses.
    typekey.Priority randomPriority = (typekey.Priority) ps.get(gw.api.util.Math.random(ps.size() - 1));
    set(ActivityPattern.PRIORITY_PROP.get(), randomPriority);
    return self();
  }

  public B withMandatory(Boolean mandatory) {
    set(ActivityPattern.MANDATORY_PROP.get(), mandatory);
    return self();
  }

  public B withRandomMandatory() {
    set(ActivityPattern.MANDATORY_PROP.get(), new Random().nextBoolean());
    return self();
  }

  public B withRandomType() {
    List ps = ActivityType.TYPE.get().getTypeKeys(true);
    ActivityType type = (ActivityType) ps.get(gw.api.util.Math.random(ps.size() - 1));
    set(ActivityPattern.TYPE_PROP.get(), type);
    return self();
  }

  public B withType(ActivityType type) {
    set(ActivityPattern.TYPE_PROP.get(), type);
    return self();
  }

  /**
   * Resolves the code through ActivityType.getTypeKey and reuses the typekey overload.
   */
  public B withType(String type) {
    withType(ActivityType.getTypeKey(type));
    return self();
  }
}
