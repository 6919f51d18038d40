// Stand-in for the platform's SQL pretty printer: starts each main clause on a new line, keywords in bold.
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SQLPrettyPrinter {
  private static final Set<String> CLAUSES = Set.of("SELECT", "FROM", "WHERE", "AND", "OR", "GROUP", "ORDER", "HAVING",
      "JOIN", "INNER", "LEFT", "RIGHT", "UNION", "INSERT", "UPDATE", "DELETE", "SET", "VALUES");
  private static final Set<String> KEYWORDS = Set.of("BY", "ON", "AS", "IN", "INTO", "NOT", "NULL", "IS", "LIKE",
      "DISTINCT", "EXISTS", "BETWEEN", "OUTER", "ASC", "DESC");
  private static final Pattern WORD = Pattern.compile("\\w+|\\s+|[^\\w\\s]+");

  public void printInSwingDocument(String sql, StyledDocument document) {
    SimpleAttributeSet plain = new SimpleAttributeSet();
    SimpleAttributeSet bold = new SimpleAttributeSet();
    StyleConstants.setBold(bold, true);
    Matcher matcher = WORD.matcher(sql);
    String previous = "";
    try {
      while (matcher.find()) {
        String token = matcher.group();
        String upper = token.toUpperCase(Locale.ROOT);
        if (token.isBlank()) {
          token = " ";
        } else if (CLAUSES.contains(upper) && !(upper.equals("JOIN") && Set.of("INNER", "LEFT", "RIGHT", "OUTER").contains(previous))) {
          if (document.getLength() > 0) {
            document.insertString(document.getLength(), "\n", plain);
          }
        }
        if (!token.isBlank() || document.getLength() > 0 && !document.getText(document.getLength() - 1, 1).equals("\n")) {
          document.insertString(document.getLength(), token, CLAUSES.contains(upper) || KEYWORDS.contains(upper) ? bold : plain);
        }
        if (!token.isBlank()) {
          previous = upper;
        }
      }
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }
}
