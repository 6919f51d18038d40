package com.elnovio.pl.system.entity.proxy;

import gw.entity.IEntityType;
import gw.pl.util.GWRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/*
 * Registers mock implementation classes for entity types in the bean proxy mock registry.
 */
public class BeanMockUtil {

  /*
   * Clear all registered mocks.
   */
  public static void clearBeanMocks() {
    BeanProxy.BEAN_MOCK_REGISTRY.clear();
  }

  /*
   * Register mocks by calling withMock() on the MockContext and specifying an EntityType, and the concrete mock implementation class.
   * The previously registered mocks are restored when the block passed to call() or run() exits.
   */
  public static MockContext mockContext() {
    return new MockContext();
  }

  public static class MockContext {

    public final Map<IEntityType, Class> _prevMockTypes = new HashMap<IEntityType, Class>();

    public MockContext withMock(IEntityType entityType, Class mockConcreteBeanClass) {
      // Only the first withMock for a type should record the prior value; a second call for the
      // same type overwrites it with the first mock, which is then what gets restored.
      _prevMockTypes.put(entityType, BeanProxy.BEAN_MOCK_REGISTRY.get(entityType));
      BeanProxy.BEAN_MOCK_REGISTRY.put(entityType, mockConcreteBeanClass);
      return this;
    }

    /**
     * Runs the block, then always restores the registry, even when the block throws.
     */
    public <T> T call(Callable<T> block) throws Exception {
      try {
        return block.call();
      } finally {
        //  Restore mocks.
        for (Map.Entry<IEntityType, Class> entry : _prevMockTypes.entrySet()) {
          Class prevMockType = entry.getValue();
          // A null prior value means no mock was registered, so the entry is removed rather than
          // left mapped to null.
          if (prevMockType == null) {
            BeanProxy.BEAN_MOCK_REGISTRY.remove(entry.getKey());
          } else {
            BeanProxy.BEAN_MOCK_REGISTRY.put(entry.getKey(), prevMockType);
          }
        }
      }
    }

    public void run(final Runnable block) {
      try {
        call(new Callable() {
          public Object call() throws Exception {
            block.run();
            return null;
          }
        });
      } catch (Exception e) {
        // Runnable cannot throw checked exceptions, so anything thrown by call is wrapped
        // unchecked.
        throw new RuntimeException(e);
      }
    }

    /**
     * Unlike run(Runnable), checked exceptions pass through unwrapped.
     */
    public void run(final GWRunnable block) throws Exception {
      call(new Callable() {
        public Object call() throws Exception {
          block.run();
          return null;
        }
      });
    }
  }
}
