// Stand-in for the platform's generated entity Note.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Declares six property handles but getters for only Author and Topic.
 */
public interface Note extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Note");
  StandInEntityType.Prop AUTHOR_PROP = new StandInEntityType.Prop("Note", "Author");
  StandInEntityType.Prop AUTHORINGDATE_PROP = new StandInEntityType.Prop("Note", "AuthoringDate");
  StandInEntityType.Prop BODY_PROP = new StandInEntityType.Prop("Note", "Body");
  StandInEntityType.Prop CONFIDENTIAL_PROP = new StandInEntityType.Prop("Note", "Confidential");
  StandInEntityType.Prop SUBJECT_PROP = new StandInEntityType.Prop("Note", "Subject");
  StandInEntityType.Prop TOPIC_PROP = new StandInEntityType.Prop("Note", "Topic");

  User getAuthor();

  typekey.NoteTopicType getTopic();
}
