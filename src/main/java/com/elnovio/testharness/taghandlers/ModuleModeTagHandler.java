/*
 * Decides whether a test class or Gosu type runs by matching its ModuleMode annotation's includes
 * and excludes against "mode." system properties. Each annotation entry is read as "category.tag"
 * and grouped by category. A test is kept when the includes accept the current tags and no exclude
 * matches. ModuleModeClassFilter runs this check after an optional delegate filter and rereads the
 * system properties on every call. The handler's own dependency hooks do nothing.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.testharness.TestClassFilter;
import com.elnovio.testharness.TestTypeFilter;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.testharness.ModuleMode;
import gw.testharness.TestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ModuleModeTagHandler implements EnvironmentTagHandler {
  public ModuleModeTagHandler() {
  }

  /**
   * An untagged class returns includeIfAnnotationMissing; a tagged class is decided by its
   * annotation alone.
   */
  public static boolean shouldIncludeClass(Class testClass, Map<String, String> tags, boolean includeIfAnnotationMissing) {
    final boolean isTagged = testClass.isAnnotationPresent(ModuleMode.class);
    return (!isTagged && includeIfAnnotationMissing) || (isTagged && shouldIncludeFromAnnotation((ModuleMode) testClass.getAnnotation(ModuleMode.class), tags, includeIfAnnotationMissing));
  }

  /**
   * Applies the same rule to Gosu types. The first annotation instance that is a ModuleMode
   * decides the result. If the type reports the annotation but no instance is a ModuleMode, the
   * type is excluded.
   */
  public static boolean shouldIncludeType(IType testClass, Map<String, String> tags, boolean includeIfTagMissing) {
    final IType moduleModeAnnotation = TypeSystem.get(ModuleMode.class);
    final boolean isTagged = testClass.getTypeInfo().hasAnnotation(moduleModeAnnotation);
    if (isTagged) {
      List<IAnnotationInfo> annotations = testClass.getTypeInfo().getAnnotationsOfType(moduleModeAnnotation);
      for (IAnnotationInfo info : annotations) {
        final Object value = info.getInstance();
        if (value instanceof ModuleMode) {
          ModuleMode annotation = (ModuleMode) value;
          return shouldIncludeFromAnnotation(annotation, tags, includeIfTagMissing);
        }
      }
      return false;
    } else {
      return includeIfTagMissing;
    }
  }

  static boolean shouldIncludeFromAnnotation(ModuleMode mode, Map<String, String> tags, boolean includeIfTagMissing) {
    return matchesIncludes(tags, mode.includes(), includeIfTagMissing) && !matchesExcludes(tags, mode.excludes());
  }

  private static boolean matchesIncludes(Map<String, String> tags, String[] candidates, boolean includeIfAgnostic) {
    // Starts true when includeIfAgnostic is set or there are no includes, so a test with no
    // matching category falls back to that default. A category present in the tags rejects at once
    // when its list is non-empty and lacks the tag; a listed tag sets the result true. Example:
    // includes {"db.h2"} with tags {db=oracle} gives false, {db=h2} gives true, and no db tag
    // gives includeIfAgnostic. A bare category such as "db" has an empty list and never changes
    // the result.
    boolean contains = includeIfAgnostic || candidates.length == 0;
    final Map<String, List<String>> categoryMap = categoryMap(candidates);
    Set<String> categories = categoryMap.keySet();
    for (String category : categories) {
      List<String> tagList = categoryMap.get(category);
      String tag = tags.get(category);
      if (tag != null) {
        if (tagList.size() != 0 && !tagList.contains(tag)) {
          return false;
        }
        if (tagList.contains(tag)) {
          contains = true;
        }
      }
    }
    return contains;
  }

  private static boolean matchesExcludes(Map<String, String> tags, String[] candidates) {
    boolean exclude = false;
    final Map<String, List<String>> categoryMap = categoryMap(candidates);
    Set<String> categories = categoryMap.keySet();
    for (String category : categories) {
      List<String> tagList = categoryMap.get(category);
      String tag = tags.get(category);
      // Any category whose system tag is in its exclude list excludes the test; bare categories
      // never exclude.
      if (tag != null && tagList.contains(tag)) {
        //No tags in exception list should be run
        return true;
      }
    }
    return exclude;
  }

  private static Map<String, List<String>> categoryMap(String[] modes) {
    final Map<String, List<String>> catMap = new HashMap<>();
    for (String mode : modes) {
      // Example: {"db.h2", "db.oracle", "env"} becomes {db=[h2, oracle], env=[]}; pieces after a
      // second dot are dropped.
      String splitString[] = mode.split("\\.");
      String category = splitString[0];

      List<String> tags = catMap.get(category);
      if (tags == null) {
        tags = new ArrayList<>();
        catMap.put(category, tags);
      }

      if (splitString.length > 1) {
        tags.add(splitString[1]);
      }
    }
    return catMap;
  }

  @Override
  public void replaceDependencies(TestBase test) {
  }

  @Override
  public void restoreDependencies(TestBase test) {
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }

  /**
   * Passes true, so tests without the annotation stay included unless the delegate filter rejects
   * them.
   */
  public static class ModuleModeClassFilter implements TestClassFilter, TestTypeFilter {
    private final TestTypeFilter _filter;

    public ModuleModeClassFilter(TestTypeFilter filter) {
      _filter = filter;
    }

    @Override
    public boolean shouldIncludeClass(Class testClass) {
      final Map<String, String> tags = ModuleModeTagHandler.calculateTagsFromSystem();
      // A null delegate filter leaves only the ModuleMode check.
      return (_filter == null || _filter.shouldIncludeClass(testClass)) && ModuleModeTagHandler.shouldIncludeClass(testClass, tags, true);
    }

    @Override
    public boolean shouldIncludeType(IType type) {
      final Map<String, String> tags = ModuleModeTagHandler.calculateTagsFromSystem();
      return (_filter == null || _filter.shouldIncludeType(type)) && ModuleModeTagHandler.shouldIncludeType(type, tags, true);
    }
  }

  static Map<String, String> calculateTagsFromSystem() {
    final String modeStr = "mode.";
    Map<String, String> tags = new HashMap<>();
    final Properties properties = System.getProperties();
    for (String key : properties.stringPropertyNames()) {
      // Example: -Dmode.db=h2 yields {db=h2}. The key keeps any further dots, so "mode.a.b" yields
      // key "a.b", which no annotation category can match because a category is only the first
      // piece.
      if (key.startsWith(modeStr)) {
        final String mode = key.substring(modeStr.length());
        final String value = properties.getProperty(key);
        tags.put(mode, value);
      }
    }
    return tags;
  }

}
