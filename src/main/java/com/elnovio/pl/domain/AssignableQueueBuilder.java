/*
 * Fluent data builder for AssignableQueue: each with-method sets one property, either the name or
 * the group, on the pending entity and returns the same builder for chaining.
 */
package com.elnovio.pl.domain;

import entity.AssignableQueue;
import entity.Group;

import gw.api.databuilder.DataBuilder;

public class AssignableQueueBuilder extends DataBuilder<AssignableQueue, AssignableQueueBuilder> {

  public AssignableQueueBuilder() {
    super( AssignableQueue.TYPE.get() );
  }
  
  public AssignableQueueBuilder withName( String name ) {
    set( AssignableQueue.NAME_PROP.get(), name );
    return this;
  }
 
  public AssignableQueueBuilder withGroup( Group group ) {
    set( AssignableQueue.GROUP_PROP.get(), group );
    return this;
  }
}
