/*
 * Test helpers for the importing code. They read an XSD with SAX into a map from supertype to
 * subtypes and a map from type to attribute facets. They build a Schema whose imports of two fixed
 * namespaces come from byte arrays held by ImportingUtil, and validate XML against it. They also
 * wrap element maps in a TestMapBackedGraph so imports and restores can run on a Bundle.
 * LocalLSInput carries the resolved schema bytes back to the SchemaFactory.
 */
package gw.api.importing;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.importing.graph.MapBackedGraph;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWSAXParserFactory;
import gw.util.Pair;
import gw.util.Reference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportingUtilTestUtilBase {
    /**
     * Reads the identifier of the current encryption from the platform encryption manager.
     */
    public static String getEncryptionId() {
        return PLDependencies.getEncryptionManager().getCurrentEncryption().getEncryptionIdentifier();
    }

    public static
    Pair</*superType to subType(s) mapping*/Map<String, Set<String>>,
            /*typeName to (attributeName to (extraAttributeName to value)) mapping*/Map<String, Map<String, Map<String, String>>>>
    parseSchema(InputStream schemaIS) {
        // The handler writes into these collections and references while the parser runs, so the
        // result is ready only after parse returns; TreeMap and TreeSet keep keys sorted.
        try {
            final Map<String, Set<String>> allSuperTypes = new TreeMap<String, Set<String>>();
            final Map<String, Map<String, Map<String, String>>> allTypes = new TreeMap<String, Map<String, Map<String, String>>>();
            // Holds the type currently open, so later extension and attribute elements attach to
            // the last complexType seen.
            final Reference<Map<String, Map<String, String>>> currentTypeMap = new Reference<Map<String, Map<String, String>>>();
            final Reference<String> currentTypeName = new Reference<String>();
            final DefaultHandler handler =
                    new DefaultHandler() {
                        public void startElement(String uri, String localPart, String qName, Attributes attributes) {
                            // Elements are matched by literal qualified name, so the schema must
                            // use the xs prefix for these elements to be recorded.
                            if (qName.equals("xs:complexType")) {
                                currentTypeName.set(attributes.getValue("name"));
                                currentTypeMap.set(new TreeMap<String, Map<String, String>>());
                                allTypes.put(currentTypeName.get(), currentTypeMap.get());
                            } else if (qName.equals("xs:extension")) {
                                final String superType =
                                        attributes.getValue("base");
                                // The first two characters of base are dropped before use as a
                                // key, so a base of "x:Contact" is stored under "Contact".
                                Set<String> children = allSuperTypes.get(superType.substring(2));
                                if (null == children) {
                                    children = new TreeSet<String>();
                                    allSuperTypes.put(superType.substring(2), children);
                                }
                                children.add(currentTypeName.get());
                            } else if (qName.equals("xs:attribute")) {
                                // Every attribute of the xs:attribute element except name goes
                                // into this map, so name="id" type="xs:string" use="required" is
                                // stored under key "id" as {type=xs:string, use=required}.
                                final Map<String, String> attribAttribMap = new TreeMap<String, String>();
                                for (int i = 0; i != attributes.getLength(); ++i) {
                                    final String name = attributes.getQName(i);
                                    if (!name.equals("name")) {
                                        attribAttribMap.put(name, attributes.getValue(i));
                                    }
                                }
                                // A repeated attribute name within the same type replaces the
                                // earlier entry.
                                currentTypeMap.get().put(attributes.getValue("name"), attribAttribMap);
                            }
                        }
                    };

            final SAXParserFactory factory = GWSAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setFeature("http://xml.org/sax/features/validation", false);
            final SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(schemaIS), handler);
            return new Pair<Map<String, Set<String>>, Map<String, Map<String, Map<String, String>>>>(allSuperTypes, allTypes);
        } catch (Throwable e) {
            throw new RuntimeException("Could not parse schema", e);
        }
    }

    /**
     * Compiles the given XSD into a Schema, so an invalid schema shows up as the wrapped
     * exception; the returned Schema is what validateXml uses.
     */
    public static Schema validateSchema(InputStream schemaIS) {
        try {
            final byte[] importingSchema = ImportingUtil.IMPORTING_XSD_BYTES.get();
            final byte[] gwSchema = ImportingUtil.GW_XSD_BYTES.get();
            Source xsdSchemaSS = new StreamSource(schemaIS);
            final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Imports of the two known namespaces are served from the bytes loaded above;
            // returning null for any other namespace lets the factory resolve it in its usual way.
            final LSResourceResolver resolver = new LSResourceResolver() {
                @Override
                public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
                    if ("http://elnovio.com/importing".equals(namespaceURI)) {
                        // A fresh ByteArrayInputStream is made on each request, so the same schema
                        // can be resolved more than once and each read starts at byte zero.
                        return new LocalLSInput(new ByteArrayInputStream(importingSchema), publicId, systemId, baseURI);
                    } else if ("http://elnovio.com/xsd".equals(namespaceURI)) {
                        return new LocalLSInput(new ByteArrayInputStream(gwSchema), publicId, systemId, baseURI);
                    }
                    return null;
                }
            };
            schemaFactory.setResourceResolver(resolver);
            return schemaFactory.newSchema(xsdSchemaSS);
        } catch (Throwable e) {
            throw new RuntimeException("Could not validate schema", e);
        }
    }

    public static void validateXml(InputStream schemaIS, InputStream xmlIS) {
        Schema schema = validateSchema(schemaIS);

        try {
            final DefaultHandler handler =
                    new DefaultHandler() {
                        public void startElement(String uri, String localPart, String qName, Attributes attributes) {
                        }

                        // DefaultHandler ignores recoverable errors by default, and schema
                        // validity errors arrive here, so rethrowing makes any invalid document
                        // fail the parse.
                        @Override
                        public void error(SAXParseException e) throws SAXException {
                            throw e;
                        }
                    };

            final SAXParserFactory factory = GWSAXParserFactory.newInstance();
            factory.setSchema(schema);
            // setSchema already validates against the XSD, so DTD validation is left off on this
            // factory.
            factory.setValidating(false);
            final SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(xmlIS), handler);
        } catch (Throwable e) {
            throw new RuntimeException("Could not parse xml", e);
        }
    }

    /**
     * Graph subclass whose constructors fill it either from an input stream or from a map of
     * elements, keyed by label.
     */
    public static class TestMapBackedGraph extends MapBackedGraph {
        TestMapBackedGraph(String name, InputStream is) {
            super(name, is);
        }

        public TestMapBackedGraph(String label, Map<String, Map<String, String>> allElements) {
            super(label, allElements);
        }

        @Override
        public Map<String, Map<String, String>> getAllElementsForTest() {
            return super.getAllElementsForTest();
        }
    }

    /**
     * Reads an export stream into a graph labelled "testing" and returns its element map.
     */
    public static Map<String, Map<String, String>> parseExport(InputStream inputStream) {
        TestMapBackedGraph graph = new TestMapBackedGraph("testing", inputStream);
        return graph.getAllElementsForTest();
    }

    /**
     * Wraps the map in a test graph and hands it to ImportingUtil together with the dup flag and
     * the bundle.
     */
    public static void processImport(Map<String, Map<String, String>> map,  boolean dup, Bundle bundle) {
        MapBackedGraph graph = new TestMapBackedGraph("testing", map);
        ImportingUtil.processImport(graph, dup, bundle);
    }

    public static void processRestore(Map<String, Map<String, String>> map, Bundle bundle) {
        MapBackedGraph graph = new TestMapBackedGraph("testing", map);
        ImportingUtil.processRestore(graph, bundle);
    }

    /**
     * Read-only LSInput over a byte stream; the resolver above passes in the ids it was given.
     */
    public static class LocalLSInput implements LSInput {
        private final String publicId;
        private final String baseURI;
        private final InputStream schema;
        private final String systemId;

        public LocalLSInput(InputStream schema, String publicId, String systemId, String baseURI) {
            this.publicId = publicId;
            this.baseURI = baseURI;
            this.schema = schema;
            this.systemId = systemId;
        }

        @Override
        public Reader getCharacterStream() {
            return null;
        }

        @Override
        public void setCharacterStream(Reader characterStream) {
            throw new UnsupportedOperationException();
        }

        @Override
        public InputStream getByteStream() {
            return schema;
        }

        @Override
        public void setByteStream(InputStream byteStream) {
        }

        @Override
        public String getStringData() {
            return null;
        }

        @Override
        public void setStringData(String stringData) {
        }

        @Override
        public String getSystemId() {
            return systemId;
        }

        @Override
        public void setSystemId(String systemId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getPublicId() {
            return publicId;
        }

        @Override
        public void setPublicId(String publicId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getBaseURI() {
            return baseURI;
        }

        @Override
        public void setBaseURI(String baseURI) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getEncoding() {
            return null;
        }

        @Override
        public void setEncoding(String encoding) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean getCertifiedText() {
            return false;
        }

        @Override
        public void setCertifiedText(boolean certifiedText) {
            throw new UnsupportedOperationException();
        }
    }
}
