// Stand-in for the platform's context of printing a page: the writer it prints to.
package com.elnovio.pl.web.print.context;

import java.io.Writer;

public class PrintContext {
  private final Writer _writer;

  public PrintContext(Writer writer) {
    _writer = writer;
  }

  public Writer getWriter() {
    return _writer;
  }
}
