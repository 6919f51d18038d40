/*
 * Loads a sample document from a classpath resource into the database and offers a helper that
 * reads document content. loadSampleData parses the XML and looks the document up in one new
 * bundle, returning it if it already exists. Otherwise it rewrites each link of the document and
 * of its references to existing or newly created entities, then fetches or updates the document in
 * a second bundle run as su and attaches the resource's content. The nested blocks share state
 * with loadSampleData through one-element arrays. Permission checks stay overridden until the load
 * ends.
 */
package gw.document;

import entity.Document;
import entity.DocumentSearchCriteria;
import entity.KeyableBean;

import gw.api.database.GWISimpleQueryBuilderCoreEnhancement;
import gw.api.database.GWQueryCoreEnhancement;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Relop;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Link;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Property;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Reference;
import gw.document.documentdto.types.complex.ReferenceAble;
import gw.document.documentdto.types.complex.ReferenceProperty;
import gw.entity.IEntityType;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.GosuShop;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.function.IBlock;
import gw.lang.function.IFunction3;
import gw.lang.function.Procedure1;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;
import gw.transaction.Transaction.BlockRunnable;
import gw.util.StreamUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import manifold.internal.runtime.Bootstrap;

public class GWTestingDocumentsUtilBaseEnhancement
{

  // Adapts a Gosu block to Transaction.BlockRunnable
  public static class BlockRunnableProxy implements BlockRunnable, IGosuClassObject  {
    
    final IBlock _block;
    static final String BLOCK_RUNNABLE_NAME;

    static {
      Bootstrap.init();
      BLOCK_RUNNABLE_NAME = "gw.transaction.Transaction.BlockRunnable";
    }

    public BlockRunnableProxy( IBlock block )  {
      _block = block;
    }

    @Override
    public String toString()
    {
      return _block.toString();
    }

    /**
     * Passes the bundle as the block's only argument, so the wrapped block must accept a single
     * Bundle, which both lookup blocks cast back.
     */
    public void run(Bundle bundle) {
        _block.invokeWithArgs(new Bundle[] {bundle});
    }
    /**
     * Reports the runtime Gosu type of this proxy rather than that of the wrapped block.
     */
    public IType getIntrinsicType() { return GosuRuntimeMethods.getType(this); }
  }

  /**
   * Predicate for firstWhere that is true for a property element named DocUID; a null element
   * compares null with DocUID and yields false.
   */
  public static class UidPropertyPredicate extends Function1    {

    static {
      Bootstrap.init();
    }

    @Override
    public final Object invoke(Object o) {
      ReferenceAble_Property elt = (ReferenceAble_Property) o;
      return java.util.Objects.equals( elt == null ? (String) null : elt.getName(), "DocUID");
    }
  }

  /**
   * Searches by the parsed document's PublicID within the given bundle and stores the single match
   * in rtn[0], leaving null there when the search result is null.
   */
  public static class DocumentLookupBlock extends Procedure1
  {
    private final Document[] rtn;
    private final gw.document.documentdto.Document[] xml;

    static {
      Bootstrap.init();
    }

    public DocumentLookupBlock(Document[] rtn, gw.document.documentdto.Document[] xml)  {
      this.rtn = rtn;
      this.xml = xml;
    }

    public final void invoke(Object o) {
      Bundle bundle = (Bundle) o;
      DocumentSearchCriteria criteria = new DocumentSearchCriteria(bundle);
        criteria.setDocumentPublicID(xml[0] == null ? (String) null : xml[0].getPublicID());
        IQueryBeanResult result = criteria.performSearch();
        rtn[0] = result == null ? (Document) null : (Document) result.getAtMostOneRow();
    }
  }

  /**
   * Fetches or updates the persisted document from the parsed XML and, unless its DocUID is
   * "none", loads the file named by the XML's Name through the same resource class as its content.
   */
  public static class FetchAndSetBlock extends Procedure1
  {
    private final Document[] doc;
    private final gw.document.documentdto.Document[] xml;
    private final Class[] resourceClass;

    static {
      Bootstrap.init();
    }

    public FetchAndSetBlock(Document[] doc, gw.document.documentdto.Document[] xml, Class[] resourceClass)  {
      this.doc = doc;
      this.xml = xml;
      this.resourceClass = resourceClass;
    }

    public final void invoke(Object o) {
      Bundle bundle = (Bundle) o;
      doc[0] = GWDocumentsUtilBaseEnhancement.fetchAndUpdate(bundle, xml[0] == null ? (gw.document.documentdto.types.complex.Document) null : xml[0].get$TypeInstance(), true, false);
        String docUid = xml[0] == null ? (String) null : xml[0].getDocUID();
        // When DocUID equals "none" the content step is skipped and the document keeps what
        // fetchAndUpdate produced.
        if (!java.util.Objects.equals(docUid, "none")) {
          String fn = xml[0] == null ? (String) null : xml[0].getName();
          // getResourceAsStream resolves a relative name against the resource class's package and
          // a name starting with a slash against the classpath root.
          InputStream docStr = resourceClass[0].getResourceAsStream(fn);
          DocumentsUtilBase.setDocument(doc[0], docStr);
        }
    }
  }

  private static DocumentsUtilBase ENHANCED_TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * Returns null when the resource is missing, the stored document when its PublicID already
   * exists, and otherwise the document from the second bundle. documentMap is read and written: it
   * gains Document:<PublicID> and every resolved link key, so reusing the map across calls reuses
   * earlier resolutions. createFunc receives the entity type, PublicID and display name of each
   * link that matches no row.
   */
  public static Document loadSampleData( String sampleDocFileName, Class<Object> passedInResourceClass, Map<String, String> documentMap, IFunction3<KeyableBean,IEntityType,String,String> createFunc )  {
    try {
      InputStream docStr;
      // One-element arrays let the block objects read these locals and write results back from
      // inside the transaction callbacks.
      Class[] resourceClass = new Class[1];
      resourceClass[0] = passedInResourceClass;
      docStr = resourceClass[0].getResourceAsStream(sampleDocFileName);
      if (docStr == null) {
        return null;
      }
      // Overridden only after the resource is found, so the early null return needs no restore;
      // the finally below reinstates checks on every later exit, including the return of an
      // existing document.
      DocumentsUtilBase.overridePermissionChecks();
      try {
        gw.document.documentdto.Document[] xml = new gw.document.documentdto.Document[1];
        xml[0] = gw.document.documentdto.Document.parse(docStr);
        Document[] rtn = new Document[1];
        entity.Document[] doc = new Document[1];
        rtn[0] = null;
        
        DocumentLookupBlock lookupBlock = new DocumentLookupBlock(rtn, xml);
        // The lookup finishes in its own bundle before any link is rewritten, so an already loaded
        // sample is returned untouched.
        Transaction.runWithNewBundle(new BlockRunnableProxy(lookupBlock));
        if (rtn[0] != null) {
          GosuShop.print("GWTDUBE-loadSampleData found doc.PublicID=" + (xml[0] == null ? (String) null : xml[0].getPublicID()));
          return rtn[0];
        }
    
        // Same key shape as processLinks builds, type name then PublicID, e.g. Document:doc-1.
        String key = "Document:" + (xml[0] == null ? (String) null : xml[0].getPublicID());
        
        // Blanks the value of the first property named DocUID, if any, before the document is
        // saved.
        ReferenceAble_Property prop = (ReferenceAble_Property) CoreIterableEnhancement.firstWhere( xml[0] == null ? (List) null : xml[0].getProperty(), new UidPropertyPredicate() );
        if (prop != null) {
          prop.setValue((String) null);
        }
      
        // Stored before links are processed, so a link whose key matches this entry takes the
        // document's own PublicID from the map instead of querying.
        documentMap.put(key, xml[0] == null ? (String) null : xml[0].getPublicID());
        // Links on the document itself are resolved against the properties of entity.Document.
        processLinks(xml[0] == null ? (gw.document.documentdto.types.complex.Document) null : xml[0].get$TypeInstance(), 
            (IEntityType) TypeSystem.getByFullName("entity.Document", "_default_"), 
            documentMap, createFunc);
      
        // Each reference then resolves its links against the entity type named by its TypeName.
        List references = xml[0] == null ? (List) null : xml[0].getReference();
        if (references != null) {
          for (Object item : references) {
            ReferenceAble_Reference ref = (ReferenceAble_Reference) item;
            processLinks(ref == null ? (ReferenceProperty) null : ref.get$TypeInstance(), 
              (IEntityType) TypeSystem.getByFullName("entity." + (ref == null ? (String) null : ref.getTypeName())), 
              documentMap, createFunc);
          }
        }
      
        FetchAndSetBlock fetchBlock = new FetchAndSetBlock(doc, xml, resourceClass);
          // Runs as user su; doc[0] is filled inside the block and read only after
          // runWithNewBundle returns.
          Transaction.runWithNewBundle(new BlockRunnableProxy(fetchBlock), "su");
          return doc[0];
      }
       finally {
        DocumentsUtilBase.reinstatePermissionChecks();
      }
    }
    catch (Throwable undeclared) {
      // Any failure, checked or not, propagates unchanged through rethrow; the throw keyword only
      // satisfies the compiler, since rethrow never returns normally.
      throw rethrow(undeclared);
    }
  }

  /**
   * Supplies KeyableBean as the lazily resolved type argument of the query;
   * keyableBeanTypeForFirst does the same for first().
   */
  private static IType keyableBeanTypeForQuery()  {
    return TypeSystem.getByFullName("entity.KeyableBean", "_default_");
  }
  
  private static IType keyableBeanTypeForFirst()  {
    return TypeSystem.getByFullName("entity.KeyableBean", "_default_");
  }

  // Points each link at an existing or newly created entity, caching the resolved PublicID by type and original id
  static void processLinks( ReferenceAble xml, IEntityType thisType, Map<String, String> documentCache, IFunction3<KeyableBean,IEntityType,String,String> createFunc ) {
    List links = xml == null ? (List) null : xml.getLink();
    // A null element or one without links leaves the map unchanged.
    if (links == null) {
      return;
    }
    for (Object item : links) {
      ReferenceAble_Link link = (ReferenceAble_Link) item;
      // The link name must name a property of thisType whose feature type is an entity type; that
      // type is the one queried or created.
      IPropertyInfo pi = ((ITypeInfo) thisType.getTypeInfo()).getProperty(link == null ? (String) null : link.getName());
      IEntityType thisLinkType = pi == null ? (IEntityType) null : (IEntityType) pi.getFeatureType();
      // Example: a link whose property type is named Contact with PublicID ab:12 gives the key
      // Contact:ab:12.
      String key = (thisLinkType == null ? (String) null : thisLinkType.getRelativeName()) + ":" + (link == null ? (String) null : link.getPublicID());
      
      // A non-null map entry skips both the query and createFunc.
      String originalId = documentCache.get(key);
      if (originalId == null) {
        // Queries thisLinkType for rows whose PublicID equals the link's PublicID and takes the
        // first, or null when none match.
        KeyableBean foundEntity = (KeyableBean) CoreIterableEnhancement.first( GWISimpleQueryBuilderCoreEnhancement.compare( GWQueryCoreEnhancement.make(
          new LazyTypeResolver(GWTestingDocumentsUtilBaseEnhancement::keyableBeanTypeForQuery),
          thisLinkType ),
          "PublicID", Relop.Equals, link == null ? (String) null : link.getPublicID() ).select(), new LazyTypeResolver(GWTestingDocumentsUtilBaseEnhancement::keyableBeanTypeForFirst) );
        
        // Only when no row exists is createFunc asked to build one; if it returns null, the link's
        // PublicID becomes null.
        if (foundEntity == null) {
          foundEntity = (KeyableBean) createFunc.invoke(thisLinkType, link == null ? (String) null : link.getPublicID(),
              link == null ? (String) null : link.getDisplayName());
        }
  
        originalId = foundEntity == null ? (String) null : foundEntity.getPublicID();
      }
  
      // The key is stored even on a map hit, and the link is rewritten in place, so the parsed XML
      // now carries the resolved PublicID.
      documentCache.put(key, originalId);
      link.setPublicID(originalId);
    }
  }

  /**
   * Chooses how to read content by response type and wraps any failure in a RuntimeException
   * carrying the cause.
   */
  public static String getActualContent( DocumentContentsInfo documentContentsInfo )  {
    byte[] content = null;
    try {
      if ((documentContentsInfo == null ? (DocumentContentsInfo.ContentResponseType) null : documentContentsInfo.getResponseType()) == DocumentContentsInfo.ContentResponseType.URL) {
        // For URL the stream holds an address, not the document: the address text is opened and
        // the fetched bytes become the content.
        String docURL = StreamUtil.toString(StreamUtil.getContent(documentContentsInfo == null ? (java.io.InputStream) null : documentContentsInfo.getInputStream()));
        URL docURLi = new URL(docURL);
        InputStream docStream = docURLi.openStream();
        content = StreamUtil.getContent(docStream);
      } 
      else if ((documentContentsInfo == null ? (DocumentContentsInfo.ContentResponseType) null : documentContentsInfo.getResponseType()) == DocumentContentsInfo.ContentResponseType.URL_DIRECT) {
        // URL_DIRECT returns the address text itself without fetching it.
        return StreamUtil.toString(StreamUtil.getContent(documentContentsInfo == null ? (java.io.InputStream) null : documentContentsInfo.getInputStream()));
      }
      else if ((documentContentsInfo == null ? (DocumentContentsInfo.ContentResponseType) null : documentContentsInfo.getResponseType()) == DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS) {
        // DOCUMENT_CONTENTS reads the document bytes straight from the stream.
        content = StreamUtil.getContent(documentContentsInfo == null ? (java.io.InputStream) null : documentContentsInfo.getInputStream());
      } 
      return StreamUtil.toString(content);
    }
     catch (Throwable ex)  {
      throw new RuntimeException("Failed to get content", ex );
    }  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
