// Stand-in for the platform's MessageDestinationStatus typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class MessageDestinationStatus implements TypeKey {
  /**
   * Platform TC_ constants are typekeys; here, suppliers.
   */
  public static final Supplier<MessageDestinationStatus> TC_STARTED = constant("started");
  public static final Supplier<MessageDestinationStatus> TC_SUSPENDED = constant("suspended");

  private final String _code;

  private MessageDestinationStatus(String code) {
    _code = code;
  }

  private static Supplier<MessageDestinationStatus> constant(String code) {
    MessageDestinationStatus status = new MessageDestinationStatus(code);
    return () -> status;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public String toString() {
    return _code;
  }
}
