/*
 * Holds an immutable host and port pair and converts lists of them to and from one comma-separated
 * "host:port" string. For well-formed input, parse and toString reverse each other. Both fields
 * take part in equals and hashCode, so two lists parsed from the same text compare equal.
 */
package gw.testharness.perf;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class AppServerAddress implements Serializable {

  private final String _host;
  private final int _port;

  public AppServerAddress(String host, int port) {
    _host = host;
    _port = port;
  }

  public String getHost() {
    return _host;
  }

  public int getPort() {
    return _port;
  }

  /**
   * Entries are split on commas, trimmed and blank ones dropped, e.g. " a:80, ,b:81" gives [a:80,
   * b:81]. An entry without exactly one colon, such as "a" or "a:1:2", throws
   * IllegalArgumentException, and a non-numeric port throws NumberFormatException.
   */
  public static List<AppServerAddress> parse(String value) {
    Iterable<AppServerAddress> addr = Iterables.transform(Splitter.on(',').trimResults().omitEmptyStrings().split(value), new Function<String, AppServerAddress>() {

      @Override
      public AppServerAddress apply(String input) {
        String[] parts = input.split(":");
        if (parts.length != 2) {
          throw new IllegalArgumentException("Unable to parse '" + input + "'");
        }
        return new AppServerAddress(parts[0], Integer.parseInt(parts[1]));
      }
    });

    // Iterables.transform is lazy, so the parse errors above are thrown here, while the immutable
    // copy is built.
    return ImmutableList.copyOf(addr);
  }

  /**
   * Joins with bare commas and no spaces, e.g. [a:80, b:81] becomes "a:80,b:81", which parse reads
   * back.
   */
  public static String toString(List<AppServerAddress> addresses) {
    return Joiner.on(',').join(Iterables.transform(addresses, new Function<AppServerAddress, String>() {
      @Override
      public String apply(AppServerAddress input) {
        return input.getHost() + ':' + input.getPort();
      }
    }));
  }

  @Override
  public boolean equals(Object o) {
    // The getClass comparison makes a subclass instance never equal to a plain AppServerAddress.
    if (o == null || getClass() != o.getClass()) return false;

    AppServerAddress that = (AppServerAddress) o;

    return Objects.equals(_host, that._host) &&
        _port == that._port;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_host, _port);
  }
}
