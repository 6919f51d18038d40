/*
 * Contract that turns a command's output text into error-debugging text.
 */
package com.elnovio.pl.performance.bcp;

interface DbBcpDebugUtil {
  String debugErrors(String output);
}
