// Stand-in for the platform's listener of a picker's result.
package com.elnovio.pl.web.navigation;

public interface PickerListener {
  void onPick(Object value);

  boolean hasOnPick();
}
