// Stand-in for the platform's message multiplexer, as the dispatch layer sees it: destinations by id, their
// validation, and which message fields have no column in the message history.
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.integration.messaging.schema.DestinationNode;

import gw.pl.exception.GWLifecycleException;

import java.util.Set;

public interface QPlexor {
  String getDestinationName(int destinationId);

  void validateDestination(DestinationNode destination, Set<Integer> ids, Set<String> names, Set<String> transports) throws GWLifecycleException;

  /** Whether copying a message to its history skips the field: the history has no property of that name. */
  static boolean skipCopyMessageField(String fieldName) {
    gw.lang.reflect.IType history = gw.lang.reflect.TypeSystem.getByFullNameIfValid("entity.MessageHistory");
    return history == null || history.getTypeInfo().getProperty(fieldName) == null;
  }
}
