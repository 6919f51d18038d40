// Stand-in for the platform's form field of a document template: its script value and text around it.
package com.elnovio.commons.docmgmt.template;

public class FormField {
  private String _gosu;
  private String _prefix;
  private String _suffix;

  public String getGosu() {
    return _gosu;
  }

  public void setGosu(String gosu) {
    _gosu = gosu;
  }

  public String getPrefix() {
    return _prefix;
  }

  public void setPrefix(String prefix) {
    _prefix = prefix;
  }

  public String getSuffix() {
    return _suffix;
  }

  public void setSuffix(String suffix) {
    _suffix = suffix;
  }
}
