// Stand-in for the platform's default data file: an XML file of entities, each an element named after its entity
// type with a public-id attribute and one child element per field (a link's holds the linked entity's public id), e.g.
// <import><Group public-id="default_data:1"><Name>Default Root Group</Name></Group></import>.
// Importing makes the entities in a bundle; one whose public id the finder knows already is not made again.
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exception.CsvToXmlException;
import com.elnovio.pl.system.exim.PublicIdFinder;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DefaultDataFile {
  private final File _file;

  public DefaultDataFile(File file) {
    _file = file;
  }

  public ImportResults importFile(Object importListener, EntityBundleImpl bundle, PublicIdFinder finder) throws IOException, CsvToXmlException {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_file).getDocumentElement();
    } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
      throw new IOException("Cannot read " + _file + ": " + e.getMessage(), e);
    }
    return importDocument(root, bundle, finder);
  }

  /** Makes the entities of an import document in the bundle. */
  public static ImportResults importDocument(Element root, EntityBundleImpl bundle, PublicIdFinder finder) {
    ImportResults results = new ImportResults();
    for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        Element element = (Element) node;
        IEntityType type = (IEntityType) TypeSystem.getByFullName("entity." + element.getTagName());
        String publicId = element.getAttribute("public-id");
        if (publicId.isEmpty()) {
          results._errors.add(element.getTagName() + " without a public-id");
        } else if (finder.findByPublicId(type, publicId) == null) {
          KeyableBean bean = (KeyableBean) bundle.newBeanInstance(type);
          bean.setFieldValue(KeyableBean.PUBLICID_DYNPROP.get(type), publicId);
          for (Node field = element.getFirstChild(); field != null; field = field.getNextSibling()) {
            if (field instanceof Element) {
              gw.entity.IQueryablePropertyInfo property = type.getTypeInfo_Entity().getProperty(((Element) field).getTagName());
              bean.setFieldValue(property, property.getFeatureType() instanceof IEntityType
                  ? finder.findByPublicId((IEntityType) property.getFeatureType(), field.getTextContent()) : field.getTextContent());
            }
          }
        }
      }
    }
    return results;
  }

  @Override
  public String toString() {
    return _file.getPath();
  }

  /** The problems of an import. */
  public static class ImportResults {
    private final List<String> _errors = new ArrayList<String>();

    public boolean hasErrors() {
      return !_errors.isEmpty();
    }

    public List<String> getErrors() {
      return _errors;
    }
  }
}
