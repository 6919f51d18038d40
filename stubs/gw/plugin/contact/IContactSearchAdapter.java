// Stand-in for the platform's plugin interface that searches contacts in an external system.
package gw.plugin.contact;

import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.ContactSearchCriteria;
import entity.ExtContactSrchResult;

public interface IContactSearchAdapter {
  ExtContactSrchResult searchContacts(ContactSearchCriteria criteria) throws XMLDataConversionException;
}
