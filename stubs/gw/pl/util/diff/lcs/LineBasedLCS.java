// Replacement for the platform's line diff (longest common subsequence of lines), handed on to java-diff-utils.
package gw.pl.util.diff.lcs;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

public class LineBasedLCS {
  private final List<String> _from;
  private final List<String> _to;

  public LineBasedLCS(String[] from, String[] to) {
    _from = Arrays.asList(from);
    _to = Arrays.asList(to);
  }

  /** Prints each differing block: its line numbers, the lines removed from the first text ("< ") and added in the second ("> "). */
  public void showDiff(PrintStream out) {
    for (AbstractDelta<String> delta : DiffUtils.diff(_from, _to).getDeltas()) {
      out.println(delta.getType() + " at line " + (delta.getSource().getPosition() + 1) + ":");
      for (String line : delta.getSource().getLines()) {
        out.println("< " + line);
      }
      for (String line : delta.getTarget().getLines()) {
        out.println("> " + line);
      }
    }
  }
}
