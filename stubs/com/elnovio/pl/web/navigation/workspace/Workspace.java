// Stand-in for the platform's workspace of a navigator.
package com.elnovio.pl.web.navigation.workspace;

public class Workspace {
}
