/*
 * Fluent base builder for activity-pattern test data: each with-method stores one property through
 * the inherited set and returns self() so calls chain in the concrete builder's type. Constructors
 * seed defaults such as a random priority before callers chain further with-methods.
 */
package gw.api.databuilder;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.system.typelist.tl.Priority;

import gw.api.util.Math;

import java.util.List;
import java.util.Random;

public  abstract  class  ActivityPatternBaseBuilder  <T extends ActivityPatternBase ,B extends  ActivityPatternBaseBuilder <T,B>>
      extends  DataBuilder <T,B > {

  public  ActivityPatternBaseBuilder () {
    super (ActivityPatternBase.TYPE.get());
    withRandomPriority();
  }

  /**
   * Seeds a complete pattern: the given subject, a code of "General" plus the next unique ID, a
   * random priority and mandatory set to true.
   */
  public  ActivityPatternBaseBuilder (String  subject ) {
    super (ActivityPatternBase.TYPE.get());
    withSubject(subject );
    withCode("General" +UniqueKeyGenerator.get().nextID());
    withRandomPriority();
    withMandatory(true);
  }

  public B withSubject(String  subject ) {
    set(ActivityPatternBase.SUBJECT_PROP.get(), subject );
    return  self();
  }

  public B withRandomSubject() {
    String subject = "Test subject " + UniqueKeyGenerator.get().nextID();
    set(ActivityPatternBase.SUBJECT_PROP.get(), subject );
    return  self();
  }

  public B withCode(String  code ) {
    set(ActivityPatternBase.CODE_PROP.get(), code );
    return  self();
  }

  public B withPriority(String priority) {
    set(ActivityPatternBase.PRIORITY_PROP.get(), priority);
    return  self();
  }

  /**
   * Picks one Priority type key through gw.api.util.Math.random, bounded by the list size minus
   * one, and stores the key object, whereas withPriority stores a String.
   */
  public B withRandomPriority(){
    List<Priority> priorities = Priority.TYPE.get().getTypeKeys(true);
    Priority priority = priorities.get(Math.random(priorities.size()-1));
    set (ActivityPatternBase.PRIORITY_PROP.get(), priority);
    return self();
  }

  public B withMandatory(Boolean mandatory) {
    set (ActivityPatternBase.MANDATORY_PROP.get(), mandatory);
    return self();
  }

  public B withRandomMandatory() {
    // A new Random is created on each call, and nextBoolean gives true or false with equal chance.
    set (ActivityPatternBase.MANDATORY_PROP.get(), Boolean.valueOf(new Random().nextBoolean()));
    return self();
  }

  public  B withRandomType() {
    List<ActivityType> types = ActivityType.TYPE.get().getTypeKeys(true);
    ActivityType type = types.get(Math.random(types.size()-1));
    set (ActivityPatternBase.TYPE_PROP.get(), type);
    return self();
  }

  public B withType(ActivityType type){
    set(ActivityPatternBase.TYPE_PROP.get(), type);
    return  self() ;
  }

  /**
   * Resolves the code to an ActivityType key with ActivityType.getTypeKey and delegates to
   * withType(ActivityType).
   */
  public  B withType(String type) {
    withType(ActivityType.getTypeKey(type));
    return self();
  }

}
