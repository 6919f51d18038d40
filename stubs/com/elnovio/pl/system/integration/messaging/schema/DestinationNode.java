// Stand-in for the platform's messaging destination of the messaging configuration.
package com.elnovio.pl.system.integration.messaging.schema;

public class DestinationNode {
  private int _id;
  private String _name;
  private boolean _internal;
  private boolean _blockOnError;
  private long _initialRetryInterval;
  private int _maxRetries;
  private int _retryBackoffMultiplier;
  private String _primaryEntity;

  public int getId() {
    return _id;
  }

  public void setId(int id) {
    _id = id;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public boolean isInternal() {
    return _internal;
  }

  public void setInternal(boolean internal) {
    _internal = internal;
  }

  public boolean isBlockOnError() {
    return _blockOnError;
  }

  public void setBlockOnError(boolean blockOnError) {
    _blockOnError = blockOnError;
  }

  public long getInitialRetryInterval() {
    return _initialRetryInterval;
  }

  public void setInitialRetryInterval(long initialRetryInterval) {
    _initialRetryInterval = initialRetryInterval;
  }

  public int getMaxRetries() {
    return _maxRetries;
  }

  public void setMaxRetries(int maxRetries) {
    _maxRetries = maxRetries;
  }

  public int getRetryBackoffMultiplier() {
    return _retryBackoffMultiplier;
  }

  public void setRetryBackoffMultiplier(int retryBackoffMultiplier) {
    _retryBackoffMultiplier = retryBackoffMultiplier;
  }

  public String getPrimaryEntity() {
    return _primaryEntity;
  }

  public void setPrimaryEntity(String primaryEntity) {
    _primaryEntity = primaryEntity;
  }
}
