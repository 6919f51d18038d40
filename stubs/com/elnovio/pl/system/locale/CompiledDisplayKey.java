// Stand-in for the platform's display key as its configuration compiles it: the key and its text.
package com.elnovio.pl.system.locale;

public class CompiledDisplayKey {
  private final String _tag;
  private final String _text;

  public CompiledDisplayKey(String tag, String text) {
    _tag = tag;
    _text = text;
  }

  public String getTag() {
    return _tag;
  }

  public String getText() {
    return _text;
  }
}
