// Replacement for the platform's filter that tells text files from binary ones by the name's suffix.
package gw.pl.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

public class SuffixTextFileFilter implements TFileFilter {
  public static final SuffixTextFileFilter DEFAULT_INSTANCE = new SuffixTextFileFilter(
      "txt", "text", "csv", "xml", "xsd", "html", "htm", "css", "js", "json", "properties", "java", "gs", "gsx", "gst",
      "pcf", "sql", "sh", "bat", "cmd", "ini", "cfg", "conf", "log", "gtl", "suite", "yml", "yaml", "md");

  private final Set<String> _suffixes;

  public SuffixTextFileFilter(String... suffixes) {
    _suffixes = new HashSet<String>(Arrays.asList(suffixes));
  }

  /** True when the text after the name's last dot is one of the suffixes, ignoring case. */
  public boolean accept(TFile file) {
    String name = file.name();
    int dot = name.lastIndexOf('.');
    return dot >= 0 && _suffixes.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
  }
}
