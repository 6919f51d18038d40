// Stand-in for the platform's query multiplexer: only whether it is started.
package com.elnovio.pl.system.qplexor;

public class QPlexorImpl implements QPlexor {
  private volatile boolean _started;

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  /** The stand-in application configures no destinations. */
  public String getDestinationName(int destinationId) {
    return null;
  }

  /** A destination must name an entity type as its primary entity. */
  public void validateDestination(com.elnovio.pl.system.integration.messaging.schema.DestinationNode destination,
                                  java.util.Set<Integer> ids, java.util.Set<String> names, java.util.Set<String> transports)
      throws gw.pl.exception.GWLifecycleException {
    String primaryEntity = destination.getPrimaryEntity();
    if (primaryEntity != null && gw.lang.reflect.TypeSystem.getByFullNameIfValid("entity." + primaryEntity) == null) {
      throw new gw.pl.exception.GWLifecycleException("Destination " + destination.getId() + " names the unknown primary entity " + primaryEntity);
    }
  }

  public boolean isStarted() {
    return _started;
  }
}
