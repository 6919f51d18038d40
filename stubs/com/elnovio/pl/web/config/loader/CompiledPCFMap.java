// Stand-in for the platform's precompiled page configurations.
package com.elnovio.pl.web.config.loader;

public class CompiledPCFMap {
}
