// Stand-in for the platform's compiled configuration of a page.
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFElementConfig;

public class PageConfig extends PCFElementConfig {
}
