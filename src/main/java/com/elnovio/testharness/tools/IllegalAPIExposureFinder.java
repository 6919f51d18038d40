/*
 * Scans source trees for public methods and constructors whose signatures use a forbidden type,
 * returning one message per offending member. findProblems walks every file under each root path.
 * Each path is turned into a class name relative to the nearest enclosing src, gsrc or generated
 * directory and loaded by reflection. Public methods, including inherited ones, are flagged when a
 * parameter or the return type matches the predicate. Public constructors are flagged when a
 * parameter matches. Messages collect in one shared list in walk order.
 */
package com.elnovio.testharness.tools;

import com.google.common.base.Predicate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class IllegalAPIExposureFinder {
  private List<Path> _rootPaths;
  private Predicate<Class> _typePredicate;
  private String _predicateDescription;

  public IllegalAPIExposureFinder(List<Path> rootPaths, Predicate<Class> typePredicate, String predicateDescription) {
    _rootPaths = rootPaths;
    _typePredicate = typePredicate;
    _predicateDescription = predicateDescription;
  }

  public List<String> findProblems() throws IOException {
    List<String> errors = new ArrayList<String>();
    for(Path path : _rootPaths) {
      processPath(path, errors);
    }
    return errors;
  }

  /**
   * Every regular file is visited while directories are only traversed. An IOException during the
   * walk propagates out of findProblems.
   */
  private void processPath(Path path, final List<String> errors) throws IOException {
    Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        processFile(file, errors);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  private void processFile(Path path, final List<String> errors) {
    try {
      Class cls = loadClassForPath(path);
      if (cls != null) {
        Method[] methods = cls.getMethods();
        for(Method m : methods) {
          checkMethod(cls, m, errors);
        }
        Constructor[] constructors = cls.getConstructors();
        for(Constructor cons : constructors) {
          checkConstructor(cls, cons, errors);
        }
      }
    } catch (ClassNotFoundException e) {
      // A class that cannot be loaded is only printed and skipped, so it adds nothing to the
      // results.
      System.out.println("Exception " + e.getMessage());
    }
  }

  /**
   * Climbs parents until it reaches a source root: /work/src/com/a/B.java gives com/a/B.java and
   * then com.a.B. Paths not ending in java or gs return null and are skipped. A file with no
   * source root above it throws IllegalStateException, which ends the whole scan.
   */
  private Class loadClassForPath(Path path) throws ClassNotFoundException {
    Path parent = path.getParent();
    while(parent != null && !isSourceDirectory(parent)) {
      parent = parent.getParent();
    }
    if(parent != null) {
      Path resultingPath = parent.relativize(path);
      if(resultingPath.toString().endsWith("java") || resultingPath.toString().endsWith("gs")) {
        String className = pathToClassName(resultingPath);
        return Class.forName(className);
      }
    } else {
      throw new IllegalStateException("Couldn't find source directory along path " + path);
    }
    return null;
  }

  private boolean isSourceDirectory(Path path) {
    String directoryName = path.getFileName().toString();
    return directoryName.equals("src") || directoryName.equals("gsrc") || directoryName.equals("generated");
  }

  private String pathToClassName(Path path) {
    String className = path.toString();
    // Cuts from the last dot so the extension goes, then the remaining separators become package
    // dots.
    className = className.substring(0, className.lastIndexOf('.'));
    className = className.replace(File.separatorChar, '.');
    return className;
  }

  private void checkMethod(Class cls, Method m, List<String> errors) {
    for(Class parameterType : m.getParameterTypes()) {
      if(_typePredicate.apply(parameterType)) {
        errors.add(getSignature(cls, m) + " uses an illegal API type: " + _predicateDescription);
        // Returning on the first hit keeps one message per method even when several parameters and
        // the return type all match.
        return;
      }
    }
    if(_typePredicate.apply(m.getReturnType())) {
      errors.add(getSignature(cls, m) + " uses an illegal API type: " + _predicateDescription);
    }
  }

  private void checkConstructor(Class cls, Constructor cons, List<String> errors) {
    for(Class parameterType : cons.getParameterTypes()) {
      if(_typePredicate.apply(parameterType)) {
        // Constructors have no return type to check, and their message uses the constructor's own
        // string form rather than getSignature.
        errors.add(cons + " uses an illegal API type: " + _predicateDescription);
        return;
      }
    }
  }

  /**
   * Joins the scanned class name, the method name and the comma-separated parameter type names,
   * for example com.a.B.run(java.lang.String,int). The scanned class is used even for inherited
   * methods.
   */
  private String getSignature(Class cls, Method m) {
    StringBuilder sb = new StringBuilder();
    sb.append(cls.getName()).append(".").append(m.getName()).append("(");
    for(int i = 0; i < m.getParameterTypes().length; i++) {
      if(i > 0) {
        sb.append(",");
      }
      sb.append(m.getParameterTypes()[i].getName());
    }
    sb.append(")");
    return sb.toString();
  }
}
