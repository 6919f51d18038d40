// Stand-in for the platform's importer of entities written as XML.
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

import java.io.Reader;

public interface XMLImporter {
  /** Makes the entities of the XML in the bundle; null when the XML holds no data. */
  ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder finder);
}
