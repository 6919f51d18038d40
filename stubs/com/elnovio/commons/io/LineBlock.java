// Stand-in for the platform's block run on each line of a text file.
package com.elnovio.commons.io;

public interface LineBlock {
  void run(String line);
}
