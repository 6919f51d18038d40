// Stand-in for the platform's page: a location holding a screen, with edit mode, bundle and printing.
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.EditController;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.print.context.PrintContext;

import gw.pl.persistence.core.Bundle;

import java.io.IOException;

public class Page extends PCFElement<PageConfig> implements Location {
  private final EditController _editController = new EditController();
  private Bundle _bundle;
  private boolean _entered;

  public Page(PageConfig config) {
    super(config);
  }

  public EditController getEditController() {
    return _editController;
  }

  public Bundle getBundle() {
    return _bundle;
  }

  public void setBundle(Bundle bundle) {
    _bundle = bundle;
  }

  public Object loadBeanFromBundle(Object bean) {
    return bean;
  }

  public boolean commitChanges() {
    if (_bundle != null) {
      _bundle.commit();
    }
    return true;
  }

  public Destination getDestination() {
    return null;
  }

  public Destination getDestinationForBrowserHistory() {
    return getDestination();
  }

  public ScreenWidget getScreen() {
    for (PCFElement<?> child : getChildren()) {
      if (child instanceof ScreenWidget) {
        return (ScreenWidget) child;
      }
    }
    return null;
  }

  public boolean isInEditMode() {
    return _editController.isInEditMode();
  }

  public boolean isEntered() {
    return _entered;
  }

  public void enter() {
    _entered = true;
    onEnter();
  }

  public void leave() {
    onLeave();
    _entered = false;
  }

  protected void onEnter() {
  }

  protected void onLeave() {
  }

  public void print(PrintContext context) throws IOException {
    context.getWriter().write("<div id=\"" + getId() + "\">");
    for (PCFElement<?> child : getChildren()) {
      context.getWriter().write("<div id=\"" + child.getId() + "\"></div>");
    }
    context.getWriter().write("</div>");
  }

  public void printHeader(PrintContext context) throws IOException {
    context.getWriter().write("<title>" + getId() + "</title>");
  }
}
