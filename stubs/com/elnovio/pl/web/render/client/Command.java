// Stand-in for the platform's client commands: a page asks the browser to redirect, download or focus.
package com.elnovio.pl.web.render.client;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class Command {

  /** One kind of command, named by its type in the page's command list. */
  public static final class Builder {
    private final String _type;

    private Builder(String type) {
      _type = type;
    }

    public String getType() {
      return _type;
    }
  }

  public static final Builder REDIRECT = new Builder("redirect");
  public static final Builder DEFERRED_DOWNLOAD = new Builder("deferredDownload");
  public static final Builder FOCUS = new Builder("focus");

  private static final List<Builder> ALL = ImmutableList.of(REDIRECT, DEFERRED_DOWNLOAD, FOCUS);

  public static Optional<Builder> builderForType(String type) {
    return ALL.stream().filter(b -> b._type.equals(type)).findFirst();
  }
}
