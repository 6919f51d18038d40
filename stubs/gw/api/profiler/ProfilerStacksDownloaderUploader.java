// Stand-in for the platform's profiler stack reader: reads a zip with one JSON stack per entry (format in the README).
package gw.api.profiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfilerStacksDownloaderUploader {
  private ProfilerStacksDownloaderUploader() {
  }

  public static ProfilerDataSource readProfilerStacksFromZipFile(File zipFile) {
    List<ProfilerStack> stacks = new ArrayList<>();
    try (ZipFile zip = new ZipFile(zipFile)) {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        if (!entry.isDirectory()) {
          try (InputStream in = zip.getInputStream(entry)) {
            stacks.add(readStack(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
          }
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot read profiler stacks from " + zipFile, e);
    }
    return new ProfilerDataSource(stacks.toArray(new ProfilerStack[0]));
  }

  private static ProfilerStack readStack(JSONObject json) {
    ProfilerStack stack = new ProfilerStack(json.getString("name"), Instant.parse(json.getString("start")).toEpochMilli(),
        readFrame(json.getJSONObject("frame"), null));
    JSONArray spawned = json.optJSONArray("spawned");
    for (int i = 0; spawned != null && i < spawned.length(); i++) {
      stack.addSpawnedStack(readStack(spawned.getJSONObject(i)));
    }
    return stack;
  }

  private static StoredFrame readFrame(JSONObject json, StoredFrame parent) {
    ProfilerTag tag = new ProfilerTag(json.getString("tag"), ProfilerCategory.valueOf(json.optString("category", "Other")));
    StoredFrame frame = new StoredFrame(tag, parent, json.getInt("offset"), json.getInt("elapsed"));
    JSONObject properties = json.optJSONObject("properties");
    if (properties != null) {
      for (String name : properties.keySet()) {
        frame._properties.put(name, properties.get(name).toString());
      }
    }
    JSONArray children = json.optJSONArray("children");
    for (int i = 0; children != null && i < children.length(); i++) {
      frame._children.add(readFrame(children.getJSONObject(i), frame));
    }
    return frame;
  }

  private static final class StoredFrame implements ProfilerFrame {
    private final ProfilerTag _tag;
    private final StoredFrame _parent;
    private final int _offset;
    private final int _elapsedTime;
    private final Map<String, Object> _properties = new LinkedHashMap<>();
    private final List<ProfilerFrame> _children = new ArrayList<>();

    private StoredFrame(ProfilerTag tag, StoredFrame parent, int offset, int elapsedTime) {
      _tag = tag;
      _parent = parent;
      _offset = offset;
      _elapsedTime = elapsedTime;
    }

    public ProfilerTag getTag() {
      return _tag;
    }

    public String getPath() {
      return _parent == null ? _tag.getName() : _parent.getPath() + "/" + _tag.getName();
    }

    public int getOffset() {
      return _offset;
    }

    public int getElapsedTime() {
      return _elapsedTime;
    }

    public int getFrameTime() {
      return _elapsedTime - getChildrenElapsedTime();
    }

    public int getChildrenElapsedTime() {
      int total = 0;
      for (ProfilerFrame child : _children) {
        total += child.getElapsedTime();
      }
      return total;
    }

    public ProfilerFrame getParent() {
      return _parent;
    }

    public int getNumChildren() {
      return _children.size();
    }

    public List<ProfilerFrame> getChildren() {
      return Collections.unmodifiableList(_children);
    }

    public boolean hasProperty(String name) {
      return _properties.containsKey(name);
    }

    public String getPropertyValue(String name) {
      Object value = _properties.get(name);
      return value == null ? null : value.toString();
    }

    public Map<String, Object> getPropertiesAndCounters() {
      return Collections.unmodifiableMap(_properties);
    }
  }
}
