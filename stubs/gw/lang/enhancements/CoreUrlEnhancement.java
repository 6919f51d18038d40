// Stand-in for the platform's URL enhancement: reads a URL's content (UTF-8) as JSON.
package gw.lang.enhancements;

import gw.lang.reflect.json.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CoreUrlEnhancement {
  public static Object getJsonContent(URL url) {
    try (InputStream in = url.openStream()) {
      return Json.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
