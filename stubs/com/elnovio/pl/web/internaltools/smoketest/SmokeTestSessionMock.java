// Stand-in for the platform's in-memory HTTP session of browserless smoke tests: attributes in a map.
package com.elnovio.pl.web.internaltools.smoketest;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

@SuppressWarnings("deprecation")
public class SmokeTestSessionMock implements HttpSession {
  private final String _id = UUID.randomUUID().toString();
  private final long _creationTime = System.currentTimeMillis();
  private final Map<String, Object> _attributes = new ConcurrentHashMap<String, Object>();
  private int _maxInactiveInterval = -1;
  private boolean _invalid;

  public long getCreationTime() {
    return _creationTime;
  }

  public String getId() {
    return _id;
  }

  /**
   * Always the creation time, unlike the servlet contract's time of the client's last request.
   */
  public long getLastAccessedTime() {
    return _creationTime;
  }

  public ServletContext getServletContext() {
    return null;
  }

  public void setMaxInactiveInterval(int interval) {
    _maxInactiveInterval = interval;
  }

  public int getMaxInactiveInterval() {
    return _maxInactiveInterval;
  }

  public javax.servlet.http.HttpSessionContext getSessionContext() {
    return null;
  }

  public Object getAttribute(String name) {
    return _attributes.get(name);
  }

  public Object getValue(String name) {
    return getAttribute(name);
  }

  public Enumeration<String> getAttributeNames() {
    return Collections.enumeration(_attributes.keySet());
  }

  public String[] getValueNames() {
    return _attributes.keySet().toArray(new String[0]);
  }

  public void setAttribute(String name, Object value) {
    if (value == null) {
      _attributes.remove(name);
    } else {
      _attributes.put(name, value);
    }
  }

  public void putValue(String name, Object value) {
    setAttribute(name, value);
  }

  public void removeAttribute(String name) {
    _attributes.remove(name);
  }

  public void removeValue(String name) {
    removeAttribute(name);
  }

  /**
   * Unlike a container session, bound listeners get no notice and later calls keep working rather
   * than throwing IllegalStateException.
   */
  public void invalidate() {
    _attributes.clear();
    _invalid = true;
  }

  public boolean isInvalid() {
    return _invalid;
  }

  public boolean isNew() {
    return false;
  }
}
