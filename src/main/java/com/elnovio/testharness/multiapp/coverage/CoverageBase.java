/*
 * Stores class, method and block coverage figures, each as a percentage, a covered count and a
 * total, together with the URL of the report page they were read from. The URL is fixed by the
 * constructor, while every figure starts at zero and is filled in through its setter afterwards,
 * so a reader sees zero for any figure the parser never set.
 */
package com.elnovio.testharness.multiapp.coverage;

import java.net.URL;

public abstract class CoverageBase {

  /**
   * Set only in the constructor; there is no setter.
   */
  private URL _sourceUrl;
  /**
   * Whole-number percentages as printed in the report, read with Integer.parseInt by the parser.
   */
  private int _classLevelPct;
  private int _methodLevelPct;
  private int _blockLevelPct;
  private int _classLevelCovered;
  private int _methodLevelCovered;
  private int _blockLevelCovered;
  private int _classLevelTotal;
  private int _methodLevelTotal;
  private int _blockLevelTotal;

  protected CoverageBase(URL sourceUrl) {
    _sourceUrl = sourceUrl;
  }

  /**
   * Looks only at the class-level percentage, so an object whose setters were never called reports
   * false.
   */
  public boolean isClassCovered() {
    return _classLevelPct > 0;
  }

  public int getClassLevelPct() {
    return _classLevelPct;
  }

  public void setClassLevelPct(int classLevelPct) {
    _classLevelPct = classLevelPct;
  }

  public int getMethodLevelPct() {
    return _methodLevelPct;
  }

  public void setMethodLevelPct(int methodLevelPct) {
    _methodLevelPct = methodLevelPct;
  }

  public int getBlockLevelPct() {
    return _blockLevelPct;
  }

  public void setBlockLevelPct(int blockLevelPct) {
    _blockLevelPct = blockLevelPct;
  }

  public int getClassLevelCovered() {
    return _classLevelCovered;
  }

  public void setClassLevelCovered(int classLevelCovered) {
    _classLevelCovered = classLevelCovered;
  }

  public int getMethodLevelCovered() {
    return _methodLevelCovered;
  }

  public void setMethodLevelCovered(int methodLevelCovered) {
    _methodLevelCovered = methodLevelCovered;
  }

  public int getBlockLevelCovered() {
    return _blockLevelCovered;
  }

  public void setBlockLevelCovered(int blockLevelCovered) {
    _blockLevelCovered = blockLevelCovered;
  }

  public int getClassLevelTotal() {
    return _classLevelTotal;
  }

  public void setClassLevelTotal(int classLevelTotal) {
    _classLevelTotal = classLevelTotal;
  }

  public int getMethodLevelTotal() {
    return _methodLevelTotal;
  }

  public void setMethodLevelTotal(int methodLevelTotal) {
    _methodLevelTotal = methodLevelTotal;
  }

  public int getBlockLevelTotal() {
    return _blockLevelTotal;
  }

  public void setBlockLevelTotal(int blockLevelTotal) {
    _blockLevelTotal = blockLevelTotal;
  }

  public URL getSourceUrl() {
    return _sourceUrl;
  }
}
