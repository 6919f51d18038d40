// Stand-in for the platform's loader of script classes; no script classes are compiled here.
package gw.lang.reflect.gs;

import gw.lang.reflect.ITypeLoader;

public class GosuClassTypeLoader implements ITypeLoader {
}
