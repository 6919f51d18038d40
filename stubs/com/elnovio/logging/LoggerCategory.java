// Stand-in for the platform's logger categories under their older package name.
package com.elnovio.logging;

public class LoggerCategory extends gw.pl.logging.LoggerCategory {
}
