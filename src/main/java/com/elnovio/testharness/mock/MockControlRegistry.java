/*
 * Creates EasyMock mocks and remembers the control behind each one, so one call can switch every
 * mock to replay and another can verify them all. The intended order is: create mocks, record
 * expectations, replayAllMocks, run the code, then verifyAllMocks.
 */
package com.elnovio.testharness.mock;

import java.util.HashMap;
import java.util.Map;

import org.easymock.EasyMock;
import org.easymock.IMocksControl;

/**
 * The member methods of this class confer a small amount of syntactic
 * sugar to the task of managing the mock controls and mocks.
 */
public class MockControlRegistry {

  public Object mock(Class iface) {
    // Each mock gets its own strict control, so call order is checked within that mock only, not
    // across mocks.
    IMocksControl mockControl = EasyMock.createStrictControl();
    return registerMockControl(mockControl, iface);
  }

  public Object mockIgnoreCallOrder(Class iface) {
    // A default control, so calls to this mock may arrive in any order.
    IMocksControl mockControl = EasyMock.createControl();
    return registerMockControl(mockControl, iface);
  }

  public IMocksControl getControl(Object mock) {
    // Returns null for an object that was not created by this registry.
    return _mockControlByMock.get(mock);
  }

  public void replayAllMocks() {
    for (IMocksControl mockControl : _mockControlByMock.values()) {
      mockControl.replay();
    }
  }

  public void verifyAllMocks() {
    for (IMocksControl mockControl : _mockControlByMock.values()) {
      mockControl.verify();
    }
  }

  private Object registerMockControl(IMocksControl mockControl, Class<?> iface) {
    Object mock = mockControl.createMock(iface);
    _mockControlByMock.put(mock, mockControl);
    return mock;
  }

  private Map<Object, IMocksControl> _mockControlByMock = new HashMap<>();

}
