/*
 * Asserts on a whole archived graph parsed into XML, finding beans among the root's direct
 * children by element name and "public-id". A found element is wrapped in an entity assert that
 * keeps the root, so its references can be resolved. The static factory loads the root info,
 * fetches its archive through the configured archive source plugin and parses the stream.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;
import entity.RootInfo;

import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.xml.XMLNode;

import java.io.InputStream;

import org.fest.util.Strings;

public class ArchivedGraphXMLAssert extends ArchivedGraphAssert<XMLNode> {

  public ArchivedGraphXMLAssert(XMLNode actual) {
    super(actual);
  }

  @Override
  public ArchivedEntityInXMLAssert containsBean(KeyableBean bean) {
    XMLNode found = lookup(bean);
    if (found != null) {
      // Passes the whole root as the graph so reference checks on the entity can search all its
      // siblings.
      return new ArchivedEntityInXMLAssert(found, actual);
    }
    failIfCustomMessageIsSet();
    String type = bean.getIntrinsicType().getRelativeName();
    String message = Strings.concat("Cannot find bean of type ", type, " with ",
        "public-id", " ", bean.getPublicID(), "\n", describeActual());
    throw fail(message);
  }

  @Override
  protected String describeActual() {
    return actual.asFormattedUTFString();
  }

  private XMLNode lookup(KeyableBean bean) {
    String type = bean.getIntrinsicType().getRelativeName();
    String publicID = bean.getPublicID();
    // Scans direct children only; the first element whose name is the bean's relative type name
    // and whose public-id matches is returned, otherwise null.
    for (XMLNode node : actual.getChildren()) {
      if (node.getQName().getLocalPart().equals(type)
          && publicID.equals(node.getAttributeValue("public-id"))) {
        return node;
      }
    }
    return null;
  }

  @Override
  protected boolean foundInArchive(KeyableBean bean) {
    return lookup(bean) != null;
  }

  public static ArchivedGraphXMLAssert create(RootInfo rootInfo) {
    IArchiveSource archiveSource = Plugins.get(IArchiveSource.class);
    EntityBundleImpl bundle = new EntityBundleImpl();
    // Reloads the root info by ID into a fresh bundle before handing it to the archive source.
    rootInfo = (RootInfo) bundle.loadBean(((KeyableBean) rootInfo).getID());
    InputStream inputStream = archiveSource.retrieve(rootInfo);
    return new ArchivedGraphXMLAssert(XMLNode.parse(inputStream));
  }

}
