/*
 * Writes synthetic import XML documents for tests: an import root with a schema location, followed
 * by numbered entities whose public ids are the entity name plus a number. Each of the two public
 * write methods produces one complete document and then flushes and closes the writer, so an
 * instance serves one document only. All output goes through writeLine, which indents with spaces
 * and ends each line with a newline.
 */
package com.elnovio.pl.system.exim;

import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class XmlGenerator {
  private Writer _writer;

  public XmlGenerator(String filename) throws IOException {
    // Buffered because output is written line by line; buffered text reaches the file only through
    // the flush in close().
    _writer = new BufferedWriter(FileUtil.getFileWriter(filename));
  }

  public XmlGenerator(Writer w) {
    _writer = w;
  } 

  public void writeEditablesWithVArrays(int eCount, int vPerE) {
    startImport();
    for (int i = 0; i < eCount; i++) {
      // Editable i owns the vPerE consecutive VArray ids starting at i*vPerE, so ranges never
      // overlap: with 2 and 3, TestEditable0 references TestVArray0 to 2 and TestEditable1
      // references TestVArray3 to 5.
      writeEditable(i, i*vPerE, vPerE);
    }
    endImport();
  }

  public void writeAs(int aCount) {
    startImport();
    for (int i = 0; i < aCount; i++) {
      writeA(i);
    }
    endImport();
  }

  private void endImport() {
    writeLine(0, "</import>");
    close();
  }

  private void startImport() {
    writeLine(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    writeLine(0, "<import default-source=\"TEST\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
    writeLine(4, "xsi:noNamespaceSchemaLocation=\"http://www.elnovio.com/cc/import/cc_import.xsd\">");
  }

  private void writeEditable(int i, int bbStartId, int bbCount) {
    startEntity("TestEditable", i);
    writeField("X", "" + i);
    writeNonOwnedArray("VArray", "TestVArray", bbStartId, bbCount);
    endEntity("TestEditable");
    // The referenced VArray entities are written after the editable closes, as sibling elements,
    // each with the public id its array element points to.
    for (int j = 0; j < bbCount; j++) {
      writeVArray(bbStartId + j);
    }
  }

  private void writeA(int i) {
    startEntity("TestA", i);
    writeField("A", "" + i);    
    endEntity("TestA");
  }

  private void writeVArray(int i) {
    startEntity("TestVArray", i);
    writeField("X", "" + i);
    endEntity("TestVArray");
  }

  private void endEntity(String entityName) {
    writeLine(2, "</" + entityName + ">"); 
  }

  private void startEntity(String entityName, int i) {
    String publicId = entityName + i;
    writeLine(2, "<" + entityName + " public-id=\"" + publicId + "\">");    
  }

  private void writeField(String field, String value) {
    writeLine(4, "<" + field + ">" + value +  "</" + field + ">");
  }

  private void writeNonOwnedArray(String field, String arrayEntity, int startId, int count) {
    writeLine(4, "<" + field + ">");    
    for (int i = 0; i < count; i++) {
      String id = arrayEntity + (startId+i);
      writeLine(6, "<" + arrayEntity + " public-id=\"" + id + "\"/>");
    }
    writeLine(4, "</" + field + ">");    
  }

  private void writeNull(String field) {
    writeLine(4, "<" + field + "/>");    
  }

  private void writeLink(String field, String id) {
    writeLine(4, "<" + field + " public-id=\"" + id + "\"/>");    
  }

  private void writeLine(int ident, String s) {
    try {
      for (int i = 0; i < ident; i++) {
        _writer.write(' ');
      }
      _writer.write(s);
      _writer.write("\n");
    } catch (IOException e) {
      // Closing before rethrowing flushes whatever was buffered and releases the writer; any
      // failure inside close() is ignored, so the original exception is the one thrown.
      close();
      throw new RuntimeException(e);
    }
  }

  private void close() {
    try {
      _writer.flush();
      _writer.close();
    } catch (IOException e) {
      //swallow
    }
  }

}
