// Replacement for the platform's XML config parser: each element becomes an object of the class of its name.
package com.elnovio.commons.xml.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element named X becomes a new instance of the class X in the given package; each attribute A is set through
 * its setter setA (String, int, long or boolean) where there is one; the object of each child element is handed to its parent's
 * ParentNode.addChild. The remaining arguments of parse are not used.
 */
public class ConfigParser {
  public Object parse(File file, Object context, String packageName, Object options) {
    try (InputStream in = new FileInputStream(file)) {
      return parse(in, context, packageName, file.getPath(), options);
    } catch (IOException e) {
      throw new RuntimeException("Cannot read " + file, e);
    }
  }

  public Object parse(InputStream in, Object context, String packageName, String fileName, Object options) {
    try {
      return build(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), packageName);
    } catch (Exception e) {
      throw new RuntimeException("Cannot parse " + fileName + ": " + e.getMessage(), e);
    }
  }

  private Object build(Element element, String packageName) throws Exception {
    Object node = Class.forName(packageName + "." + element.getTagName()).getDeclaredConstructor().newInstance();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr) attributes.item(i);
      set(node, attr.getName(), attr.getValue());
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        ((ParentNode) node).addChild(build((Element) child, packageName));
      }
    }
    return node;
  }

  private static void set(Object node, String name, String value) throws Exception {
    for (Method method : node.getClass().getMethods()) {
      if (method.getName().equals("set" + name) && method.getParameterTypes().length == 1) {
        Class<?> type = method.getParameterTypes()[0];
        if (type == String.class) {
          method.invoke(node, value);
        } else if (type == int.class || type == Integer.class) {
          method.invoke(node, Integer.valueOf(value.trim()));
        } else if (type == long.class || type == Long.class) {
          method.invoke(node, Long.valueOf(value.trim()));
        } else if (type == boolean.class || type == Boolean.class) {
          method.invoke(node, Boolean.valueOf(value.trim()));
        } else {
          continue;
        }
        return;
      }
    }
  }
}
