// Stand-in for the platform's base of loaders that read page configuration files as raw XML.
package com.elnovio.pl.web.config.loader;

public abstract class PebblesFileLoader {
}
