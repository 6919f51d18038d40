/*
 * Emulates an external address book for performance runs by serving contacts from a static
 * in-memory repository, keyed first by contact subtype and then by AddressBookUID. The static
 * initializer seeds each subtype with up to 100 contacts from the database. submitUpdates adds
 * copies of updated contacts, and retrieveContact and searchContact hand out deep clones in fresh
 * bundles, so callers do not share the stored beans. Retrieval by UID falls back from the
 * repository to the database and then to the current transaction's bundle. UIDs have the form
 * encoded subtype name, a colon, then an id; encodeABUID builds them and the extract methods parse
 * them back.
 */
package com.elnovio.pl.system.performance;

import com.google.common.collect.Iterables;
import com.elnovio.commons.performance.gmeter.ContactSubtypeNameTranslator;
import com.elnovio.pl.plugin.addressbook.internal.AddressBookDemoAdapter;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.random.GlobalRandomSource;

import entity.Address;
import entity.Company;
import entity.ContactAddress;
import entity.ContactCategoryScore;
import entity.ContactContact;
import entity.ContactFindMatchResult;
import entity.ContactRelationshipSpec;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactTag;
import entity.ContactUpdateResult;
import entity.CreateUpdateOp;
import entity.KeyableBean;
import entity.OfficialID;
import entity.Person;
import entity.TempToPermEntry;
import entity.UpdateBatch;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.transaction.Transaction;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import typekey.Contact;
import typekey.ContactMatchResultType;

/**
 * Simple sample implementation of an address book adapter that will
 * look up Contacts in the local DB. The submitUpdates() method keeps
 * the latest modified contact in memory so that retrieveContact() can
 * return it later.
 */
@Deprecated
public class PerfAddressBookDemoAdapter extends AddressBookDemoAdapter {

    /**
     * These prefixes are prepended to a bean's public ID by getPermID. findContactInLocalDB strips
     * only the Person and Company prefixes again.
     */
    protected final static String AB_DOCTOR_ADDRESSBOOKUID_PREFIX = "ABDoctor";
    protected final static String AB_ATTORNEY_ADDRESSBOOKUID_PREFIX = "ABAttorney";
    protected final static String AB_AUTOREPAIRSHOP_ADDRESSBOOKUID_PREFIX = "ABAutoRepairShop";
    protected final static String AB_MEDICALCAREORG_ADDRESSBOOKUID_PREFIX = "ABMedicalCareOrg";
    protected final static String AB_AUTOTOWINGAGENCY_ADDRESSBOOKUID_PREFIX = "ABAutoTowingAgcy";
    protected final static String AB_LAWFIRM_ADDRESSBOOKUID_PREFIX = "ABLawFirm";
    protected final static String AB_PERSON_ADDRESSBOOKUID_PREFIX = "ABPerson:";
    protected final static String AB_COMPANY_ADDRESSBOOKUID_PREFIX = "ABCompany:";

    /**
     * Caps how many database contacts are preloaded per subtype, and is also passed as the chunk
     * size of the preload query.
     */
    private final static int AB_CONTACT_PER_SUBTYPE_SIZE = 100;

    //
    // Keeps track of contacts so that they can be retrieved (from address book) later
    //
    private static Map<TypeKey, Map<String, entity.Contact>> AB_CONTACT_REPOSITORY = new ConcurrentHashMap<TypeKey, Map<String, entity.Contact>>();

    static {
      // Every subtype visited here gets its own map, even when the query finds nothing, so later
      // per-subtype lookups in the repository find a map for these keys.
      for (Contact subtype : Contact.TYPE.get().getTypeKeys(false)) {
        ConcurrentHashMap<String, entity.Contact> contactAddressBookUIDMap = new ConcurrentHashMap<String, entity.Contact>();
        //
        // First try to find some contacts from the database.
        //
        Query<entity.Contact> q = Queries.createQuery(entity.Contact.TYPE.get());
        // Only contacts whose AddressBookUID begins with the encoded name of this subtype are
        // loaded, so each map holds UIDs of its own subtype.
        q.startsWith(entity.Contact.ADDRESSBOOKUID_PROP.get(), ContactSubtypeNameTranslator.INSTANCE.encodeSubtypeName(subtype.getCode()), false);
        IQueryBeanResult<entity.Contact> result = q.select();

        // The chunking processor swaps a null order-by array for an empty one, so chunked fetching
        // always gets a non-null array.
        ResultSetChunkingProcessor processor = new ResultSetChunkingProcessor(AB_CONTACT_PER_SUBTYPE_SIZE) {
          @Override
          public OrderByColumn[] processOrderByColumns(com.elnovio.pl.system.database.Query q, OrderByColumn[] obColumns) {
            if (obColumns == null) {
              obColumns = new OrderByColumn[0];
            }
            return obColumns;
          }
        };

        InternalMethods.asIQueryResultInternal(result).setChunkingProcessor(processor);

        // Iterables.limit stops after 100 beans even if the query matches more. A repeated UID
        // overwrites the earlier entry, so a map can hold fewer than 100 contacts.
        for (Object bean : Iterables.limit(result, AB_CONTACT_PER_SUBTYPE_SIZE)) {
          entity.Contact c = (entity.Contact) bean;
          contactAddressBookUIDMap.put(c.getAddressBookUID(), c);
        }

        AB_CONTACT_REPOSITORY.put(subtype, contactAddressBookUIDMap);
      }
    }

    // Determine the definitive contact from contact data provided from an external user. Always reports no match.
    public ContactFindMatchResult findDefinitiveMatch(entity.Contact contactData) throws RuntimeException {
        // The no-match result lives in a new bundle, independent of the bundle of contactData.
        Bundle bundle = new EntityBundleImpl();
        ContactFindMatchResult clientFindMatchResult = new ContactFindMatchResult(bundle);
        clientFindMatchResult.setResultType(ContactMatchResultType.TC_NO_MATCH.get());
        return clientFindMatchResult;
    }

    public entity.Contact retrieveContact(String addressBookId,
                                          ContactRelationshipSpec contactRelationshipSpec) {
        // The clone goes into a new bundle, so edits by the caller never reach the stored
        // repository contact. Afterwards any bean in the cloned graph that lacks an AddressBookUID
        // gets one.
        Bundle bundle = new EntityBundleImpl();

        entity.Contact contactClone = deepCloneContact(findContactWithAddressBookUID(addressBookId), bundle);
        traverseContactAndPopulateABUID(contactClone);
        return contactClone;
    }

    /**
     * Emulates search that could retrieve a contact from external address book by address book UID.
     * addressBookId parameter is usually in the form of ContactSubtype:UID.
     *
     * @param addressBookId address book UID
     * @return Contact
     */
    private entity.Contact findContactWithAddressBookUID(String addressBookId) {
      // Sources are tried in order: repository, database, current bundle. The first non-null hit
      // wins, and a contact missing from all three raises IllegalArgumentException.
      entity.Contact contact = findContactWithAddressBookUIDInRepository(addressBookId);
      if (contact == null) {
        contact = findContactWithAddressBookUIDInDatabase(addressBookId);
        if (contact == null) {
          contact = findContactWithAddressBookUIDInCurrentBundle(addressBookId);
        }
      }
      if (contact == null) {
        throw new IllegalArgumentException("Could not find contact with address book uid " + addressBookId + " in repository, database or current bundle");
      }
      return contact;
    }

  /**
   * In-memory repository of contacts keyed with AddressBookUID. First is the Contact Subtype (key of the map),
   *   and second is the AddressBookUID in form of ContactSubtype:UID (key of the next map).
   */
  private entity.Contact findContactWithAddressBookUIDInRepository(String addressBookId) {
    // The subtype is parsed from the UID itself, so a UID whose prefix does not decode to a known
    // subtype fails with IllegalStateException before any map lookup.
    return AB_CONTACT_REPOSITORY.get(extractContactSubtypeFromABUID(addressBookId)).get(addressBookId);
  }

  private entity.Contact findContactWithAddressBookUIDInDatabase(String addressBookId) {
    Query<entity.Contact> q = Queries.createQuery(entity.Contact.TYPE.get());
    // This is an exact equality match on AddressBookUID. A null first result is treated as not
    // found by findContactWithAddressBookUID.
    q.compare(entity.Contact.ADDRESSBOOKUID_PROP.get(), Relop.Equals, addressBookId);
    return q.select().getFirstResult();
  }

  private entity.Contact findContactWithAddressBookUIDInCurrentBundle(String addressBookId) {
    // This linear scan covers every Contact-rooted bean in the current transaction, which includes
    // beans that are not yet committed. Comparing from addressBookId tolerates contacts whose UID
    // is null.
    for (KeyableBean bean : Transaction.getCurrent().getBeansByRootType(entity.Contact.TYPE.get())) {
      entity.Contact contact = (entity.Contact)bean;
      if (addressBookId.equals(contact.getAddressBookUID())) {
        return contact;
      }
    }
    return null;
  }

  public entity.Contact retrieveRelatedContacts(entity.Contact contact,
                                                  ContactRelationshipSpec contactRelationshipSpec) {
        // Returns the given contact as is, with no lookup or cloning.
        return contact;
    }

    public ContactSearchResult searchContact(ContactSearchCriteria searchCriteria,
                                             AddressBookRemotableSearchResultSpec searchResultSpec) {

        // Gathers every stored contact of the criteria's subtype or its subtypes. No other search
        // criteria are applied.
        Set<entity.Contact> contactResultSet = getContactResultsFromRepository(searchCriteria);

        Bundle bundle = new EntityBundleImpl();

        ContactSearchResult result = new ContactSearchResult(bundle);
        // With no candidates, the result is returned without results, a total or a result type.
        // Otherwise exactly one random candidate is cloned and reported as a plausible match with
        // a total of 1.
        if (contactResultSet.size() > 0) {
            entity.Contact contact = (entity.Contact) GlobalRandomSource.GW_RANDOM.COLL.nextElementFrom(contactResultSet.toArray());
            entity.Contact clonedContact = deepCloneContact(contact, bundle);
            result.setResults(new entity.Contact[]{clonedContact});
            result.setTotalResults(1);
            result.setResultType(ContactMatchResultType.TC_PLAUSIBLE_MATCH.get());
        }
        return result;
    }

    public ContactUpdateResult submitUpdates(UpdateBatch updates, entity.Contact contact) {
        // Keep a copy of the latest modified contact so that retrieveContact() can return them later
        entity.Contact newContact = copyContactToNewBundle(contact);
        traverseContactAndPopulateABUID(newContact);
        // Storing under the same UID replaces the earlier entry, so the repository keeps only the
        // latest version of each contact.
        AB_CONTACT_REPOSITORY.get(newContact.getSubtype()).put(newContact.getAddressBookUID(), newContact);
        AB_CONTACT_REPOSITORY.get(newContact.getSubtype()).size();

        // The result shares the bundle of the stored contact, so the temp-to-perm entries live
        // alongside it.
        ContactUpdateResult result = new ContactUpdateResult(newContact.getBundle());
        result.setContact(newContact);

        // Each create or update op maps its temporary id to a permanent UID. For example, an op of
        // type "Address" with temp id "x<Address:7>" yields encodeABUID("Address", "7"). An op of
        // type "Contact" uses the contact's subtype code instead of the literal type name.
        for (CreateUpdateOp ops : updates.getCreateUpdateOps()) {
            String tempID = ops.getObjectUId();
            String Id = extractIdFromTempABUID(tempID);
            TempToPermEntry tempToPermEntry = new TempToPermEntry(newContact.getBundle());
            tempToPermEntry.setTempId(tempID);

            String ABUID;
            if (ops.getEntityTypeName().equals("Contact")) {
                ABUID = encodeABUID(newContact.getSubtype().getCode(), Id);
            } else {
                ABUID = encodeABUID(ops.getEntityTypeName(), Id);
            }

            tempToPermEntry.setPermId(ABUID);
            result.addToTempToPermEntrys(tempToPermEntry);
        }
        return result;
    }

    // Copies the contact's bundle and evicts every bean that is not of a contact type
    private entity.Contact copyContactToNewBundle(entity.Contact contact) {
      IEntityType[] contactTypes = getContactTypes();
      EntityBundleImpl bundle = new EntityBundleImpl();
      // The whole source bundle is copied first, then non-contact beans are evicted. The contact
      // is looked up afterwards by its ID in the new bundle.
      bundle.copy(contact.getBundle());
      Collection<KeyableBean> beansInBundle = bundle.getBeansInBundle();
      for (KeyableBean bean : beansInBundle) {
        if (!isOfContactType(contactTypes, bean)) {
          bundle.evict(bean.getID());
        }
      }
      return (entity.Contact)bundle.getBeanInBundle(contact.getID());
    }

    private boolean isOfContactType(IEntityType[] contactTypes, KeyableBean bean) {
      for (IEntityType contactType : contactTypes) {
        // A bean counts as a contact type if it is assignable to any of the listed types, so
        // subtypes of Contact or Address also pass.
        if (TypeUtil.isNominallyOrStructurallyAssignable(contactType, bean.getIntrinsicType())) {
          return true;
        }
      }
      return false;
    }

    /**
     * Deep clone each Contact object coming out the Contact repository
     * into the given bundle, including only the contact types.
     * @param contact Contact
     * @param bundle Bundle
     * @return Contact
     */
    private entity.Contact deepCloneContact(entity.Contact contact, Bundle bundle) {
      // Only beans of the contact types are included in the new graph, so references to other
      // entity types are not cloned.
      return (entity.Contact) BundleUtil.createNewBeanGraphIncludingTypes(contact, bundle, getContactTypes());
    }

    private IEntityType[] getContactTypes() {
      // A new array is built on each call, listing the seven entity types that make up a contact
      // graph for cloning, copying and traversal.
      return new IEntityType[]{entity.Contact.TYPE.get(),
      ContactAddress.TYPE.get(),
      Address.TYPE.get(),
      ContactTag.TYPE.get(),
      ContactContact.TYPE.get(),
      OfficialID.TYPE.get(),
      ContactCategoryScore.TYPE.get()};
    }

    /**
     * Looks up a contact in the local database by public ID, after stripping
     * a Person or Company address book UID prefix if present.
     *
     * @param addressBookId address book UID
     * @return Contact
     */
    protected entity.Contact findContactInLocalDB(String addressBookId) {
      String publicID;
        // The Person prefix is checked before the Company prefix. For example, "ABPerson:p1"
        // becomes "p1". Any other string, including one with the other prefixes, is used unchanged
        // as the public ID.
        if(addressBookId.startsWith(AB_PERSON_ADDRESSBOOKUID_PREFIX)){
            publicID = addressBookId.substring(AB_PERSON_ADDRESSBOOKUID_PREFIX.length());
        }else if(addressBookId.startsWith(AB_COMPANY_ADDRESSBOOKUID_PREFIX)){
            publicID = addressBookId.substring(AB_COMPANY_ADDRESSBOOKUID_PREFIX.length());
        }else{
            publicID = addressBookId;
        }
        return (entity.Contact)PLDependencies.getCoreFinder().
                baseFindByPublicId(entity.Contact.TYPE.get(), publicID);
    }

    protected String getPermID(KeyableBean bean, entity.Contact contact) {
        // Branches are tested in order and the first match wins. Person and Company are tried only
        // after none of the six named types match, and the fallback is the bare public ID. The
        // prefix is chosen from the contact's type but applied to the public ID of bean. For
        // example, "ABPerson:" plus "p1" gives "ABPerson:p1".
        if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getByFullName("entity.Doctor"), TypeSystem.getFromObject(contact))) {
            return AB_DOCTOR_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getByFullName("entity.Attorney"), TypeSystem.getFromObject(contact))) {
            return AB_ATTORNEY_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getByFullName("entity.AutoRepairShop"), TypeSystem.getFromObject(contact))) {
            return AB_AUTOREPAIRSHOP_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getByFullName("entity.MedicalCareOrg"), TypeSystem.getFromObject(contact))) {
            return AB_MEDICALCAREORG_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getByFullName("entity.AutoTowingAgcy"), TypeSystem.getFromObject(contact))) {
            return AB_AUTOTOWINGAGENCY_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getByFullName("entity.LawFirm"), TypeSystem.getFromObject(contact))) {
            return AB_LAWFIRM_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (contact instanceof Person) {
            return AB_PERSON_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else if (contact instanceof Company) {
            return AB_COMPANY_ADDRESSBOOKUID_PREFIX + bean.getPublicID();
        } else {
            return bean.getPublicID();
        }
    }

    private Set<entity.Contact> getContactResultsFromRepository(ContactSearchCriteria searchCriteria) {
      Set<entity.Contact> contactResultSet = new HashSet<entity.Contact>();
      // Each subtype key whose entity type is assignable to the criteria's subtype contributes all
      // its stored contacts. The HashSet drops duplicates.
      for (Contact subtypeKey : Contact.TYPE.get().getTypeKeys(true)) {
        if (TypeUtil.isNominallyOrStructurallyAssignable(searchCriteria.getContactSubtype().getEntityIntrinsicType(),
            subtypeKey.getEntityIntrinsicType())) {
          contactResultSet.addAll(AB_CONTACT_REPOSITORY.get(subtypeKey).values());
        }
      }
      return contactResultSet;
    }

  private void traverseContactAndPopulateABUID(entity.Contact contact) {
    // The traverser visits only beans of the contact types.
    BeanGraphTraverser traverser = new BeanGraphTraverser(contact) {
      @Override
      protected void traversed(KeyableBean bean) {
        // Fill in the AddressBookUID of every traversed bean that has the property but no value yet
        IQueryablePropertyInfo property = bean.getIntrinsicType().getTypeInfo_Entity().getProperty(((IColumnPropertyInfo)entity.Contact.ADDRESSBOOKUID_PROP.get()).getName());
        if (property != null) {
          // Only null values are filled. An existing UID is never overwritten.
          if (property.getAccessor().getValue(bean) == null) {
            property.getAccessor().setValue(bean, encodeABUID(bean));
          }
        }
      }
    };
    traverser.traverseIncluding(getContactTypes());
  }

  private String encodeABUID(KeyableBean bean) {
    // For a public ID with a colon, only the part after the first colon is kept; otherwise the whole
    // public ID is used. For "pc:42" the id is "42". A bean without a public ID falls back to its internal ID.
    String[] publicIDParts = bean.getPublicID() == null ? null : bean.getPublicID().split(":");
    // For "a:b:c" the id is "b", since only the second split part is taken.
    String id = publicIDParts == null ? bean.getID().toString() : publicIDParts.length > 1 ? publicIDParts[1] : bean.getPublicID();
    String result;
    // A Contact is named by its subtype code, while any other bean uses its type's relative name.
    // For example, a Contact with public ID "pc:42" gets the encoded subtype code, a colon, and
    // "42".
    if (bean instanceof entity.Contact) {
      result = encodeABUID(((entity.Contact)bean).getSubtype().getCode(), id);
    } else {
      result = encodeABUID(bean.getIntrinsicType().getRelativeName(), id);
    }
    return result;
  }

    private String encodeABUID(String typeName, String id) {
        // The separating colon is what extractSubtypeFromABUID splits on when reading the subtype
        // back.
        return ContactSubtypeNameTranslator.INSTANCE.encodeSubtypeName(typeName) + ":" + id;
    }

    private Contact extractContactSubtypeFromABUID(String addressBookId) {
      String subtypeCode = extractSubtypeFromABUID(addressBookId);
      // Contact.getTypeKey returning null for an unknown code is turned into an
      // IllegalStateException naming both the UID and the parsed code.
      Contact subtype = Contact.getTypeKey(subtypeCode);
      if (subtype == null) {
        throw new IllegalStateException("Parsing of AddressBookUID in retrieveContact failed. AddressBookUID: " + addressBookId + " parsed value: " + subtypeCode);
      }
      return subtype;
    }

    private String extractSubtypeFromABUID(String addressBookId) {
        // The UID is decoded first, then the text before the first colon is taken. A UID without a
        // colon yields the whole decoded string.
        return ContactSubtypeNameTranslator.INSTANCE.decodeSubtypeName(addressBookId).split(":")[0];
    }

    private String extractIdFromTempABUID(String tempID) {
        // The text between the first "<" and the first ">" is split on colons and the second part
        // is kept. For example, "t<Address:7>" gives "Address:7" and then "7". Bracketed text
        // without a colon throws ArrayIndexOutOfBoundsException.
        return tempID.substring(tempID.indexOf("<") + 1, tempID.indexOf(">")).split(":")[1];
    }
}
