// Stand-in for the platform's JSON reader: objects become maps, arrays lists; a top-level array is held under "value".
package gw.lang.reflect.json;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Json {
  public static Object fromJson(String jsonText) {
    Object parsed = new JSONTokener(jsonText).nextValue();
    if (parsed instanceof JSONObject) {
      return new LinkedHashMap<>(((JSONObject) parsed).toMap());
    }
    Map<String, Object> wrapper = new LinkedHashMap<>();
    wrapper.put("value", parsed instanceof JSONArray ? ((JSONArray) parsed).toList() : parsed);
    return wrapper;
  }
}
