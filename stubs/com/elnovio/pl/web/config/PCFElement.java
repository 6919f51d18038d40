// Stand-in for the platform's page element (PCF element): id, configuration, parent and children.
package com.elnovio.pl.web.config;

import java.util.ArrayList;
import java.util.List;

public class PCFElement<C extends PCFElementConfig> {
  private final C _config;
  private final List<PCFElement<?>> _children = new ArrayList<PCFElement<?>>();
  private PCFElement<?> _parent;
  private String _id;

  public PCFElement(C config) {
    _config = config;
    _id = config == null ? null : config.getId();
  }

  public C getConfig() {
    return _config;
  }

  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  public void add(PCFElement<?> child) {
    child._parent = this;
    _children.add(child);
  }

  public List<PCFElement<?>> getChildren() {
    return _children;
  }

  public PCFElement<?> getParent() {
    return _parent;
  }
}
