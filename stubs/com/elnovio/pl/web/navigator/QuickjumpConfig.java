// Stand-in for the platform's configuration of quick jump commands.
package com.elnovio.pl.web.navigator;

public interface QuickjumpConfig {
}
