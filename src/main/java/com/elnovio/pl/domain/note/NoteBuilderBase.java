/*
 * Fluent base builder for Note test data: each with/as method records one Note property through
 * DataBuilder.set and returns the builder as its self type B. Subclasses can therefore chain these
 * calls and keep their own builder type.
 */
package com.elnovio.pl.domain.note;

import entity.Note;
import entity.User;

import gw.api.databuilder.DataBuilder;
import gw.entity.IEntityType;

import java.util.Date;

import typekey.NoteTopicType;

public abstract class NoteBuilderBase<T extends Note, B extends NoteBuilderBase<T, B>> extends DataBuilder<T, B>
{
	protected NoteBuilderBase(IEntityType type) {
		super(type);
    }

	public B withBody(String body) {
		set(Note.BODY_PROP.get(), body);
		// The unchecked cast relies on the recursive bound, where B is the concrete subclass.
		return (B) this;
    }

	public B withGeneralTopic() {
		set(Note.TOPIC_PROP.get(), NoteTopicType.TC_GENERAL.get());
		return (B) this;
    }

	public B withSubject(String subject) {
		set(Note.SUBJECT_PROP.get(), subject);
		return (B) this;
    }

	public B withAuthor(User author) {
		set(Note.AUTHOR_PROP.get(), author);
		return (B) this;
    }

	/**
	 * Confidentiality is stored as a boxed Boolean on the same property that asConfidential sets.
	 */
	public B asNonConfidential() {
		set(Note.CONFIDENTIAL_PROP.get(), Boolean.valueOf(false));
		return (B) this;
    }

	public B asConfidential() {
		set(Note.CONFIDENTIAL_PROP.get(), Boolean.valueOf(true));
		return (B) this;
    }

	public B withAuthoringDate(Date authoringDate) {
		set(Note.AUTHORINGDATE_PROP.get(), authoringDate);
		return (B) this;
    }
}
