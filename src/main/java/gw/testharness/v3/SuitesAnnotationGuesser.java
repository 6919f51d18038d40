/*
 * Guesses the @Suites names of a source file from its text alone, without loading the type. Lines
 * are read through a replaceable FileLineReader; import and uses lines are recorded so that
 * constant references can be resolved later. Lines from an @Suites marker up to the first line
 * containing ")" are joined and split into entries. Quoted strings are taken literally, and
 * Class.FIELD entries are resolved to public static String values by reflection.
 */
package gw.testharness.v3;

import gw.fs.IFile;
import gw.lang.reflect.Modifier;
import gw.pl.io.LineBlock;
import gw.pl.util.FileUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SuitesAnnotationGuesser {

  private FileLineReader _lineReader;

  public SuitesAnnotationGuesser() {
    this(new FileLineReader() {
      @Override
      public void readLines(IFile f, LineBlock block) throws IOException {
        FileUtil.readLines(f, block);
      }
    });
  }

  /**
   * Package-private so that a different line source can supply the text instead of the file
   * system.
   */
  SuitesAnnotationGuesser(FileLineReader lineReader) {
    _lineReader = lineReader;
  }

  public List<String> determineSuitesForFile(IFile f) {
    final List<String> suiteNames = new ArrayList<String>();
    try {
      _lineReader.readLines(f,new LineBlock() {
            boolean _suitesStarted;
            List<String> suitesLines = new ArrayList<String>();
            List<String> imports = new ArrayList<String>();

            public boolean run(String line) {
              if (line.startsWith("import") || line.startsWith("uses")) {
                String s;
                try {
                  // An import or uses line too short for resolveImport's slicing throws, and the
                  // callback then returns false instead of recording an import.
                  s = resolveImport(line);
                } catch (RuntimeException e) {
                  return false;
                }
                imports.add(s);
              }
              // Matching is by substring anywhere in the line, so a mention inside a comment or
              // string also starts collection.
              if (line.contains("@Suites") || line.contains("@gw.testharness.v3.Suites")) {
                _suitesStarted = true;
              }
              if (_suitesStarted) {
                suitesLines.add(line);
              }
              // The closing ")" may be on the same line or a later one. For example,
              // "@Suites({"A"," followed by "Consts.B})" is joined to "@Suites({"A",Consts.B})"
              // before parsing.
              if (_suitesStarted && line.contains(")")) {
                _suitesStarted = false;
                suiteNames.addAll(extractSuiteNames(suitesLines, imports));
                suitesLines.clear();
              }
              return true;
            }
          }
      );
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // Returns null rather than an empty list, which callers treat as "no @Suites annotation".
    return !suiteNames.isEmpty() ? suiteNames : null;
  }

  private String resolveImport(String fileLine) {
    if (fileLine.startsWith("import")) {
      // "import a.b.C;" becomes "a.b.C" by dropping the seven-character "import " prefix and the
      // trailing semicolon, while "uses a.b.C" drops only the five-character "uses " prefix.
      return fileLine.substring(7, fileLine.length() - 1);
    } else {
      return fileLine.substring(5);
    }
  }

  private List<String> extractSuiteNames(List<String> suitesLines, List<String> imports) {
    String suitesLine = StringUtils.join(suitesLines.iterator(), "");
    int startIndex = suitesLine.indexOf('(');
    int endIndex = suitesLine.indexOf(')');
    if (startIndex == -1 || endIndex == -1) {
      return null;
    }
    String contents = suitesLine.substring(startIndex + 1, endIndex);
    // Commons-lang split treats adjacent commas as one separator, so no empty entries are
    // produced.
    String[] parts = StringUtils.split(contents, ",");
    List<String> results = new ArrayList<String>();
    for (String s : parts) {
      // Example: the entry {"A" trims to {"A" and stripPrefix reduces it to "A", while Consts.B}
      // is reduced by stripSuffix to Consts.B.
      s = s.trim();
      s = stripPrefix(s);
      s = stripSuffix(s);

      String result = extractSuiteNameForAnnotationPart(s, imports);
      if (result != null) {
        results.add(result);
      }
    }
    return results;
  }

  private String stripPrefix(String s) {
    if (s.contains("{")) {
      return s.substring(s.indexOf("{") + 1).trim();
    }
    return s;
  }

  private String stripSuffix(String s) {
    if (s.endsWith("}")) {
      return s.substring(0, s.length() - 1).trim();
    }
    return s;
  }

  private String extractSuiteNameForAnnotationPart(String annotationPart, List<String> imports) {
    if (annotationPart.startsWith("\"") && annotationPart.endsWith("\"")) {
      return annotationPart.substring(1, annotationPart.length() - 1);
    }
    // Example: "SuiteConstants.Fast" splits into the class name "SuiteConstants" and the field
    // name "Fast".
    int lastDot = annotationPart.lastIndexOf('.');
    if (lastDot == -1) {
      // a link to a constant by reference, like SuiteName instead of SuiteConstants.SuiteName
      return null;
    }
    String fieldName = annotationPart.substring(lastDot + 1);
    String className = annotationPart.substring(0, lastDot);
    Class cls = resolveClass(className, imports);
    if (cls == null) {
      return null;
    }
    Field[] fields = cls.getFields();
    for (Field f : fields) {
      // Only public fields are seen by getFields; the first static one with the exact name is read
      // and cast to String.
      if (f.getName().equals(fieldName) && Modifier.isStatic(f.getModifiers())) {
        try {
          return (String) f.get(null);
        } catch (IllegalAccessException e) {
          System.out.println("Error when attempting to reflectively access field " + f.getName() + " on class " + cls.getName());
          e.printStackTrace();
          return null;
        }
      }
    }
    return null;
  }

  private Class resolveClass(String className, List<String> imports) {
    try {
      // The name is tried first as fully qualified and then against each recorded import ending in
      // "." plus that name; wildcard imports never match.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      for (String imp : imports) {
        if (imp.endsWith("." + className)) {
          try {
            return Class.forName(imp);
          } catch (ClassNotFoundException e1) {
          }
        }
      }
      return null;
    }
  }

  public interface FileLineReader {
    void readLines(IFile f, LineBlock block) throws IOException;
  }

}
