// Stand-in for the platform's switch between its Ext and plain HTML renderings: the stand-in web app renders plain HTML.
package com.elnovio.pl.web.render.ext;

public class ExtRenderUtil {
  public static boolean isUseExt() {
    return false;
  }
}
