// Stand-in for the platform's address configuration: the address definitions of the address-config file.
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddressConfig implements ParentNode {
  private final List<AddressDef> _addressDefs = new ArrayList<AddressDef>();

  public void addChild(Object child) {
    _addressDefs.add((AddressDef) child);
  }

  public List<AddressDef> getAddressDefs() {
    return _addressDefs;
  }

  /** Each address definition needs a name of its own. */
  public void validate() {
    Set<String> names = new HashSet<String>();
    for (AddressDef def : _addressDefs) {
      if (def.getName() == null || !names.add(def.getName())) {
        throw new IllegalStateException("Address definitions need distinct names; found " + def.getName());
      }
    }
  }
}
