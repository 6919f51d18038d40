// Stand-in for the public name of the platform layer's logger categories.
package gw.api.system;

public class PLLoggerCategory extends com.elnovio.pl.system.logging.PLLoggerCategory {
}
