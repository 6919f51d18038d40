// Stand-in for the platform's per-request dependencies: the service token of the current thread and its user.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.community.impl.UserFinderImpl;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

public class CommonDependenciesImpl implements CommonDependencies {
  private final InheritableThreadLocal<ServiceToken> _token = new InheritableThreadLocal<ServiceToken>();
  private final com.elnovio.pl.system.entity.EntitySource _entitySource;

  public CommonDependenciesImpl() {
    this(null);
  }

  public CommonDependenciesImpl(com.elnovio.pl.system.entity.EntitySource entitySource) {
    _entitySource = entitySource;
  }

  private final InheritableThreadLocal<java.util.Date> _timestamp = new InheritableThreadLocal<java.util.Date>();

  public java.util.Date getTimestamp() {
    return _timestamp.get();
  }

  public void setTimestamp(java.util.Date timestamp) {
    _timestamp.set(timestamp);
  }

  public com.elnovio.pl.system.entity.EntitySource getEntitySource() {
    return _entitySource;
  }

  public static void init() {
    PLDependencies.setCommonDependencies(new CommonDependenciesImpl());
  }

  public ServiceToken getServiceToken() {
    return _token.get();
  }

  public void setServiceToken(ServiceToken token) {
    _token.set(token);
  }

  public User getCurrentUser() {
    ServiceToken token = getServiceToken();
    UserFinder finder = PLDependencies.getUserFinder();
    if (token == null || !(finder instanceof UserFinderImpl)) {
      return null;
    }
    return ((UserFinderImpl) finder).findByID(token.getUserID());
  }
}
