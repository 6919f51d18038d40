/*
 * Asserts on one archived entity held as an XML element inside a parsed archive graph. Plain
 * properties are read as attributes of the element. A reference holds the "id" of another child of
 * the graph and is resolved by scanning the graph's children, either by "id" or by element name
 * plus "public-id". Edge foreign keys are checked through join-table rows found among the graph
 * children by their "Owner" attribute. Every failure message appends both the entity element and
 * the whole graph as formatted text.
 */
package com.elnovio.testharness.assertion;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Retireable;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.xml.XMLNode;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import org.fest.util.Objects;
import org.fest.util.Strings;

public class ArchivedEntityInXMLAssert extends ArchivedEntityAssert<XMLNode> {
  /**
   * Root of the whole archive; its direct children are the entity and join-table elements that
   * references point into.
   */
  private XMLNode _graph;

  public ArchivedEntityInXMLAssert(XMLNode actual, XMLNode graph) {
    super(actual);
    _graph = graph;
  }

  /**
   * Declared to return an error so callers can write "throw failWithMessage(...)", but it throws
   * on its own; the node and graph dumps show the surrounding archive in every failure.
   */
  private AssertionError failWithMessage(Object... messages) {
    failIfCustomMessageIsSet();
    throw fail(Strings.concat(Strings.concat(messages), "\nnode\n", actual.asFormattedUTFString(), "\ngraph\n", _graph.asFormattedUTFString()));
  }

  public ArchivedEntityInXMLAssert hasPropertyValue(String propertyName, String expected) {
    // A null expectation means the attribute must be absent; the comparison below then runs with a
    // null expected value.
    if (expected == null) {
      assertPropertyMisisng(propertyName);
    }
    String value = actual.getAttributeValue(propertyName);
    if (!Objects.areEqual(value, expected)) {
      throw failWithMessage("Property ", propertyName, " expected to have value <", expected, "> but was <", value, ">");
    }
    return this;
  }

  public ArchivedEntityInXMLAssert hasPropertyValueStartWith(String propertyName, String expected) {
    // Unlike hasPropertyValue, a null prefix returns right after the absence check.
    if (expected == null) {
      assertPropertyMisisng(propertyName);
      return this;
    }
    String value = actual.getAttributeValue(propertyName);
    // A missing attribute gives a null value and fails, so "abc" passes for prefix "ab" but an
    // absent property does not.
    if (value != null && value.startsWith(expected)) {
      // good
    } else {
      throw failWithMessage("Property ", propertyName, " expected to startwith <", expected, "> but was <", value, ">");
    }
    return this;
  }

  private void assertPropertyMisisng(String propertyName) {
    // Checks key presence rather than a null value, so an attribute that is present with an empty
    // value still fails.
    if (actual.getAttributes().containsKey(propertyName)) {
      throw failWithMessage("Property ", propertyName, " expected not to exist but was <", actual.getAttributeValue(propertyName), ">\n");
    }
  }

  public ArchivedEntityInXMLAssert hasColumnValue(DynamicEntityPropertyInfoReference<IColumnPropertyInfo> columnDynPropertyInfo, String expected) {
    // Column properties are stored under their property name as plain attributes.
    return hasPropertyValue(columnDynPropertyInfo.getPropertyName().toString(), expected);
  }

  @Override
  public ArchivedEntityInXMLAssert hasTypeKeyReference(String propertyName, TypeKey key) {
    // The type key is archived as its own element, whose "code" attribute is compared with the
    // key's code.
    XMLNode referredNode = findReferredNode(propertyName);
    String actualyCode = referredNode.getAttributeValue("code");
    if (!key.getCode().equals(actualyCode)) {
      throw failWithMessage("code expected to be<", key.getCode(), "> but was <", actualyCode, ">");
    }
    return this;
  }

  private String getActualValue(String propertyName) {
    String value = actual.getAttributeValue(propertyName);
    if (value == null) {
      failIfCustomMessageIsSet();
      throw failWithMessage("Property ", propertyName, " not found");
    }
    return value;
  }

  /**
   * The referred node must be the bean's: its element name is the bean's relative type name and its
   * "public-id" the bean's public ID. Returns an assert on the referred node, not on this one, so
   * further checks chain onto the referenced entity.
   */
  public ArchivedEntityInXMLAssert hasEntityReference(String propertyName, KeyableBean bean) {
    XMLNode referredNode = findReferredNode(propertyName);
    String actualPublicId = referredNode.getAttributeValue("public-id");
    if (!isNodeOf(referredNode, bean)) {
      throw failWithMessage("reference ", propertyName, " expected to point to <", bean.getPublicID(), "> but was <", actualPublicId, ">");
    }
    return new ArchivedEntityInXMLAssert(referredNode, _graph);
  }

  /**
   * Reads the reference attribute, failing if it is absent, and returns the first graph child
   * whose "id" equals it; attribute value "12" selects the child with id="12".
   */
  private XMLNode findReferredNode(String propertyName) {
    final String value = getActualValue(propertyName);
    XMLNode referredNode = Iterables.find(_graph.getChildren(), new Predicate<XMLNode>() {
      @Override
      public boolean apply(@Nullable XMLNode input) {
        return value.equals(input.getAttributeValue("id"));
      }
    });

    if (referredNode == null) {
      throw failWithMessage("Cannot find element of id ", value, " referred by element");
    }
    return referredNode;
  }

  @Override
  public ArchivedEntityAssert<XMLNode> hasEdgeForeignKeyReference(String propertyName, KeyableBean bean) {
    //finds if there is a node in the node whose Owner is this code and
    //check the ForeignEntity field is proper
    Iterator<XMLNode> matches = lookupEdgeTableNode(propertyName);
    // Zero matching join rows means no edge is set (null); exactly one gives its "ForeignEntity"
    // id; more than one fails.
    final String actual;
    if (!matches.hasNext()) {
      actual = null;
    } else {
      XMLNode edgeTableNode = matches.next();
      if (matches.hasNext()) {
        throw failWithMessage("edge foreign key ", propertyName, "has more than matches to <", bean, ">");
      }
      actual = edgeTableNode.getAttributeValue("ForeignEntity");
    }

    final String expected;
    // A null bean asserts that no join row exists; otherwise the bean's element is located in the
    // graph, and its "id" is what ForeignEntity must hold.
    if (bean == null) {
      expected = null;
    } else {
      XMLNode foreignNode = lookUpNode(bean);
      expected = foreignNode.getAttributeValue("id");
    }
    if (!Objects.areEqual(expected, actual)) {
      throw failWithMessage("edge foreign key expected to point to <", expected, "> but was <", actual, ">");
    }
    return this;
  }

  private Iterator<XMLNode> lookupEdgeTableNode(final String propertyName) {
    return Iterables.filter(_graph.getChildren(), new Predicate<XMLNode>() {
      @Override
      public boolean apply(@Nullable XMLNode input) {
        // The join-table type comes from the edge-link property on this entity's type and is
        // resolved again for each child tested.
        IEntityType edgeEntityType = InternalMethods.asIEdgeLinkPropertyInfoInternal(lookUpEdgeLinkProperty(propertyName))
            .getJoinTableType();
        // A join row matches when its element name is the join-table type and its "Owner" equals
        // this entity's "id".
        return input.getQName().getLocalPart().equals(edgeEntityType.getRelativeName())
            && actual.getAttributeValue("id").equals(input.getAttributeValue("Owner"));
      }
    }).iterator();
  }

  private IEdgeLinkPropertyInfo lookUpEdgeLinkProperty(String propertyName) {
    // The element's local name is the entity's relative name, so element "Contact" is looked up as
    // type "entity.Contact".
    String entityType = "entity." + actual.getQName().getLocalPart();
    IEntityType type = (IEntityType) TypeSystem.getByFullName(entityType);
    return (IEdgeLinkPropertyInfo) type.getTypeInfo_Entity().getProperty(propertyName);
  }

  private XMLNode lookUpNode(final KeyableBean bean) {
    return Iterables.find(_graph.getChildren(), new Predicate<XMLNode>() {
      @Override
      public boolean apply(@Nullable XMLNode input) {
        return isNodeOf(input, bean);
      }
    }); 
  }

  private static boolean isNodeOf(XMLNode node, KeyableBean bean) {
    // Public IDs are compared only together with the element name, so two types sharing a public
    // ID are told apart.
    return node.getQName().getLocalPart().equals(bean.getIntrinsicType().getRelativeName())
        && bean.getPublicID().equals(node.getAttributeValue("public-id"));
  }

  public ArchivedEntityAssert<XMLNode> markedAsRetired() {
    String value = actual.getAttributeValue(Retireable.RETIRED_DYNPROP.getPropertyName().toString());
    // Only the exact value "0" fails; any other value, including a missing attribute, passes.
    if ("0".equals(value)) {
      throw failWithMessage("should be marked as retired");
    }
    return this;  
  }

  @Override
  protected Set<String> loadActualPropertyNames() {
    // Property names are the element's attribute names, which convertProperty passes through
    // unchanged.
    return actual.getAttributesInternal().keySet();
  }

  @Override
  protected String convertProperty(String property) {
    return property;
  }
}
