/*
 * Bundles a set of regular expressions with a file filter, a reason text, an optional reason ID, a
 * line-oriented flag and a check level, and compiles each expression into a Pattern only on first
 * request. Callers read the settings through the getters and fetch compiled patterns through
 * getPatternForExpression.
 */
package com.elnovio.testharness;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.cotta.TFileFilter;

public class RegularExpressionFilterReason {
  private Set<String> _regularExpressions;
  private TFileFilter _fileFilter;
  private String _reasonTheExpressionIsDangerous;
  private boolean _lineOriented;
  /**
   * Cache from expression text to its compiled Pattern. It is filled only by
   * getPatternForExpression, so each distinct expression is compiled once per instance.
   */
  private HashMap<String, Pattern> expressionToPatternMap = new HashMap<>();
  private String _reasonID = null;
  private RegularExpressionCheckLevel _checkLevel;


  RegularExpressionFilterReason(Set<String> expressions, TFileFilter fileFilter, String reason, boolean lineOriented, RegularExpressionCheckLevel level) {
    _regularExpressions = expressions;
    _fileFilter = fileFilter;
    _reasonTheExpressionIsDangerous = reason;
    _lineOriented = lineOriented;
    _checkLevel = level;

  }

  /**
   * Delegates to the other constructor for the shared fields, then adds the ID that getReasonID
   * prefers.
   */
  RegularExpressionFilterReason(String reasonID, Set<String> expressions, TFileFilter fileFilter, String reason, boolean lineOriented, RegularExpressionCheckLevel level) {
    this(expressions, fileFilter, reason, lineOriented, level);
    _reasonID = reasonID;
  }


  protected Set<String> getRegularExpressions() {
    return _regularExpressions;
  }

  protected TFileFilter getFileFilter() {
    return _fileFilter;
  }

  protected String getReasonTheExpressionIsDangerous() {
    return _reasonTheExpressionIsDangerous;
  }

  public boolean isLineOriented() {
    return _lineOriented;
  }

  /**
   * Without an explicit ID, the reason text doubles as the ID.
   */
  public String getReasonID() {
    if (_reasonID == null)

      return getReasonTheExpressionIsDangerous();
    else
      return _reasonID;

  }

  public Pattern getPatternForExpression(String expression) {
    Pattern existing = expressionToPatternMap.get(expression);
    if (existing == null) {
      // DOTALL lets "." also match line terminators, so one pattern can span several lines of file
      // content.
      existing = Pattern.compile(expression, Pattern.DOTALL);

      expressionToPatternMap.put(expression, existing);

    }
    return existing;
  }


  public RegularExpressionCheckLevel getCheckLevel() {
    return _checkLevel;
  }

}
