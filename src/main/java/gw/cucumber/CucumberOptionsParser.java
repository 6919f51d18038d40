/*
 * Turns a Cucumber command-line string into a list of option tokens, lets callers edit that list,
 * and renders it back as an argument array. parse pairs each recognised option with the words
 * after it, and words that follow no option get the EMPTY option. The edit methods change the list
 * in place, so they run between parse and toArray.
 */
package gw.cucumber;

import gw.util.Pair;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CucumberOptionsParser {
  enum Options {
    HELP("-h", "--help"),
    VERSION("-v", "--version"),
    I18N(null, "--i18n"),
    GLUE("-g", "--glue", true),
    TAGS("-t", "--tags", true),
    PLUGIN("-p", "--plugin", true),
    FORMAT("-f", "--format", true),
    DRYRUN("-d", "--dry-run"),
    NODRYRUN(null, "--no-dry-run"),
    STRICT("-s", "--strict"),
    NOSTRICT(null, "--no-strict"),
    MONOCHROME("-m", "--monochrome"),
    NOMONOCHROME(null, "--no-monochrome"),
    SNIPPETS(null, "--snippets", true),
    NAME("-n", "--name", true),
    EMPTY(null, "", true);

    final String _shortName;
    final String _fullName;
    public String getShortName() {
      return _shortName;
    }

    public String getFullName() {
      return _fullName;
    }

    final boolean _hasArgument;
    public boolean hasArgument() {
      return _hasArgument;
    }

    Options(String shortName, String fullName) {
      this(shortName, fullName, false);
    }

    Options(String shortName, String fullName, boolean hasArgument) {
      _shortName = shortName;
      _fullName = fullName;
      _hasArgument = hasArgument;
    }

    /**
     * Only --name keeps several words, joined by single spaces: "-n my test" gives one token with
     * "my test", while "-g a b" gives GLUE with "a" and a separate EMPTY token with "b".
     */
    boolean argMightContainSpaces() {
      return this == NAME;
    }

    /**
     * Empty input is rejected first, so EMPTY, whose full name is empty, can never match; an
     * unknown name throws IllegalStateException.
     */
    static Options fromString(String name) {
      if ((name == null) || name.isEmpty()) {
        throw new IllegalStateException("Cannot convert empty string to Options");
      }
      for (Options o: Options.values()) {
        if ((o.getShortName() != null) && o.getShortName().equals(name) || o.getFullName().equals(name)) {
          return o;
        }
      }
      throw new IllegalStateException("Could not find matching Option");

    }
  }

  final String _input;

  public CucumberOptionsParser(String input) {
    _input = input;
  }

  public List<Token> parse() {
    List<Token> tokens = new ArrayList<>();
    // The copy makes the list removable; splitting on single whitespace characters turns a run of
    // spaces into empty words, which toArray later drops.
    List<String> inputList = new ArrayList<>(Arrays.asList(_input.split("\\s")));

    while(!inputList.isEmpty()) {
      Options option = Options.EMPTY;
      StringBuffer argument = new StringBuffer();
      if (isOption(inputList.get(0))) {
        option = Options.fromString(inputList.remove(0));
      }
      // hasArgument is not consulted here, so a flag such as -d still takes the next non-option
      // word as its argument.
      while (!inputList.isEmpty() && !isOption(inputList.get(0))) {
        argument.append(inputList.remove(0));
        if (!option.argMightContainSpaces() || inputList.isEmpty() || (isOption(inputList.get(0)))) {
          break;
        } else {
          argument.append(" ");
        }
      }
      tokens.add(new Token(option, argument.toString()));
    }
    return tokens;
  }


  /**
   * EMPTY is skipped so an empty word never counts as an option.
   */
  boolean isOption(String arg) {
    boolean retVal = false;
    for (Options option : Options.values()) {
      if (option != Options.EMPTY && (((option.getShortName() != null) && option.getShortName().equals(arg)) || option.getFullName().equals(arg))) {
        retVal = true;
        break;
      }
    }
    return retVal;
  }

  public void removeJetBrainsFormatter(List<Token> tokens) {
    tokens.removeIf(t -> ((t.getFirst() == Options.PLUGIN || t.getFirst() == Options.FORMAT) &&
            (t.getSecond().contains("CucumberJvmSMFormatter"))));
  }

  /**
   * Adds --plugin json:<path> at the front only when no plugin or format token already has a json:
   * argument.
   */
  public void addJsonFormatter(List<Token> tokens, Path jsonFilePath) {
    List<Token> exists = tokens.stream()
            .filter(t -> ((t.getFirst() == Options.PLUGIN || t.getFirst() == Options.FORMAT) &&
            (t.getSecond().startsWith("json:"))))
            .collect(Collectors.toList());
    if (exists.isEmpty()) {
      tokens.add(0, new Token(Options.PLUGIN, "json:" + jsonFilePath));
    }
  }

  public void removeOptionsWhichInvokeSystemExit(List<Token> tokens) {
    tokens.removeIf(t -> (t.getFirst() == Options.HELP || t.getFirst() == Options.VERSION || t.getFirst() == Options.I18N));
  }

  /**
   * Each token yields its full option name unless EMPTY or null, then its argument unless empty;
   * (NAME, "my test") and (EMPTY, "x") give --name, my test, x, with the name kept as one element.
   */
  public String[] toArray(List<Token> tokens) {
    List <String> argList = new ArrayList<>();
    for (Token t: tokens) {
      if (t.getFirst() != null && (t.getFirst() != Options.EMPTY)) {
        argList.add(t.getFirst().getFullName());
      }
      if (t.getSecond() != null && !(t.getSecond().isEmpty())) {
        argList.add(t.getSecond());
      }
    }
    return argList.toArray(new String[]{});
  }

  public class Token extends Pair<Options, String> {
    Token(Options option, String argument) {
      super(option, argument);
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      if (!getFirst().getFullName().isEmpty()) {
        sb.append(getFirst().getFullName()).append(' ');
      }
      if (getFirst().hasArgument()) {
        sb.append(getSecond()).append(' ');
      }
      return sb.toString();
    }
  }
}
