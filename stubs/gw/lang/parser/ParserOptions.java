// Stand-in for the platform's ParserOptions: no options are needed by the expression engine here.
package gw.lang.parser;

public class ParserOptions {
  private IGosuParser _parser;
  private boolean _throwawayProgram;

  public ParserOptions withParser(IGosuParser parser) {
    _parser = parser;
    return this;
  }

  public ParserOptions asThrowawayProgram() {
    _throwawayProgram = true;
    return this;
  }

  public IGosuParser getParser() {
    return _parser;
  }

  public boolean isThrowawayProgram() {
    return _throwawayProgram;
  }
}
