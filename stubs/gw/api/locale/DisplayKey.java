// Stand-in for the platform's localized display texts: the text of a key is the key, followed by its arguments.
package gw.api.locale;

import java.util.Arrays;
import java.util.stream.Collectors;

public class DisplayKey {
  public static String get(String key, Object... args) {
    // The platform looks the key up in its localized display texts; this stub never does.
    return args.length == 0 ? key : key + " " + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
  }
}
