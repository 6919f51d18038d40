// Stand-in for the platform's navigator: one stack of locations per frame; go replaces the stack, push adds.
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.navigation.autosave.AutoSaveCache;
import com.elnovio.pl.web.navigation.workspace.Workspace;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class NavigatorImpl implements Navigator {
  protected AutoSaveCache _autoSaveCache;
  protected Workspace _workspace;
  private final int _index;
  private final Map<FrameId, Stack<Location>> _frames = new HashMap<FrameId, Stack<Location>>();
  private FrameId _currentFrameId;

  public NavigatorImpl(int index) {
    _index = index;
  }

  public int getIndex() {
    return _index;
  }

  protected Stack<Location> getCurrentFrame() {
    FrameId id = getCurrentFrameId();
    Stack<Location> frame = _frames.get(id);
    if (frame == null) {
      frame = new Stack<Location>();
      _frames.put(id, frame);
    }
    return frame;
  }

  protected FrameId getCurrentFrameId() {
    return _currentFrameId;
  }

  public void setCurrentFrameId(FrameId id) {
    _currentFrameId = id;
  }

  public Location getCurrentLocation() {
    Stack<Location> frame = getCurrentFrame();
    return frame.isEmpty() ? null : frame.peek();
  }

  public Location go(Destination destination) {
    Stack<Location> frame = getCurrentFrame();
    while (!frame.isEmpty()) {
      frame.pop().leave();
    }
    Location location = destination.createLocation();
    location.enter();
    frame.push(location);
    return location;
  }

  public Location push(Location from, Destination destination) {
    Location location = destination.createLocation();
    location.enter();
    getCurrentFrame().push(location);
    return location;
  }

  public void goStartLocation(EntryPoint entry) {
    go(entry.getDestination());
  }

  void removePopupFromStack(Location popped) {
    if (getCurrentFrame().remove(popped)) {
      popped.leave();
    }
  }
}
