/*
 * Single entry point for the harness's custom asserts. Each method wraps its argument in the
 * matching assertion helper and returns it, so checks can be chained. Overloads are chosen by the
 * argument's static type, so the same name, such as query, xml, httpFragment or file, yields
 * different helpers. The assignment and messaging helpers receive this factory so they can build
 * further asserts themselves; the others get only their value.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.archive.QueryBuilder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.checker.SQLCheck;

import entity.KeyableBean;
import entity.Retireable;

import gw.api.database.IQueryBeanResult;
import gw.fs.IFile;
import gw.internal.xml.ws.http.fragment.HttpMediaType;
import gw.internal.xml.ws.http.fragment.HttpParameter;
import gw.internal.xml.ws.http.fragment.HttpToken;
import gw.internal.xml.ws.http.fragment.HttpTokenOrQuotedString;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.xml.IReadOnlyXMLNode;
import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/**
 * Custom {@link org.junit.Assert} objects
 * 
 * All return the custom Assert class so that any number of methods can be called.
 * 
 * By putting them all together we get ctrl space completion to tell us what is possible.
 */
public class AssertionHelperFactory extends BaseAssertionHelperFactory {

  /**
   * Chosen for the harness's own Query type; returns the raw QueryAssertionHelper type.
   */
  public <T extends KeyableBean> QueryAssertionHelper query(Query<T> query) {
    return new QueryAssertionHelper<T>(query);
  }

  public QueryBuilderAssertionHelper query(QueryBuilder query) {
    return new QueryBuilderAssertionHelper(query);
  }

  /**
   * Builds the same helper as processor(); both wrap a query bean result.
   */
  public <T> QueryProcessorAssertionHelper<T> query(IQueryBeanResult processor) {
    return new QueryProcessorAssertionHelper<T>(processor);
  }

  /**
   * Also yields a QueryAssertionHelper, here built from the platform query type rather than the
   * harness one.
   */
  public <T extends KeyableBean> QueryAssertionHelper query(gw.api.database.Query query) {
    return new QueryAssertionHelper<T>(query);
  }

  public <T> QueryProcessorAssertionHelper<T> processor(IQueryBeanResult processor) {
    return new QueryProcessorAssertionHelper<T>(processor);
  }

  public KeyAssertionHelper key(Key value) {
    return new KeyAssertionHelper(value);
  }

  public BigDecimalAssertionHelper bigDecimal(BigDecimal value) {
    return new BigDecimalAssertionHelper(value);
  }

  public EntityBundleAssertionHelper bundle(Bundle bundle) {
    return new EntityBundleAssertionHelper(bundle);
  }

  public SQLCheckAssertionHelper sqlCheck(SQLCheck sqlCheck) {
    return new SQLCheckAssertionHelper(sqlCheck);
  }


  /**
   * The column types are handed to the helper together with the SQL text.
   */
  public SqlAssertionHelper sql(String sql, Class<?>... columnTypes) {
    return new SqlAssertionHelper(sql, columnTypes);
  }

  public BatchProcessAssertionHelper batchProcess(long processId) {
    // Delegates with a fixed timeout of 10800, the value used whenever a caller gives none.
    return batchProcess(processId, 10800);
  }

  public BatchProcessAssertionHelper batchProcess(long processId, int timeout) {
    return new BatchProcessAssertionHelper(processId, timeout);
  }

  /**
   * @deprecated Use {@link #xml(XmlElement)} instead; e.g., {@code XmlElement.parse(file)}.
   */
  @Deprecated
  @gw.lang.Deprecated("Use xml(XmlElement.parse(file)) instead.")
  public XMLAssertionHelper xml(File file) {
    return new XMLAssertionHelper(file);
  }

  /**
   * @deprecated Use {@link #xml(XmlElement)} instead; e.g., {@code XmlElement.parse(string)}.
   */
  @Deprecated
  @gw.lang.Deprecated("Use xml(XmlElement.parse(string)) instead.")
  public XMLAssertionHelper xml(String string) {
    return new XMLAssertionHelper(string);
  }

  /**
   * @deprecated Use {@link #xml(XmlElement)} instead; e.g., {@code XmlElement.parse(tfile.load())}.
   */
  @Deprecated
  @gw.lang.Deprecated("Use xml(XmlElement.parse(tfile.load())) instead.")
  public XMLAssertionHelper xml(TFile tfile) throws TIoException {
    return new XMLAssertionHelper(tfile);
  }

  /**
   * @deprecated Use {@link #xml(XmlElement)} instead; e.g., {@code XmlElement.parse(tfile.load())}.
   */
  @Deprecated
  @gw.lang.Deprecated("Use xml(XmlElement.parse(tfile.load())) instead.")
  public XMLAssertionHelper xml(IFile file) throws IOException {
    return new XMLAssertionHelper(file);
  }

  /**
   * Read-only XML nodes use the older XMLAssertionHelper, while XmlElement and XmlTypeInstance get
   * their own helpers below.
   */
  public XMLAssertionHelper xml(IReadOnlyXMLNode xml) {
    return new XMLAssertionHelper(xml);
  }

  public XmlElementAssertionHelper xml(XmlElement xml) {
    return new XmlElementAssertionHelper(xml);
  }

  public XmlTypeInstanceAssertionHelper xml(XmlTypeInstance xml) {
    return new XmlTypeInstanceAssertionHelper(xml);
  }

  /**
   * Each HTTP fragment class maps to its own helper under the shared name httpFragment.
   */
  public HttpMediaTypeAssertionHelper httpFragment(HttpMediaType actual) {
    return new HttpMediaTypeAssertionHelper(actual);
  }

  public HttpTokenAssertionHelper httpFragment(HttpToken actual) {
    return new HttpTokenAssertionHelper(actual);
  }

  public HttpParameterAssertionHelper httpFragment(HttpParameter actual) {
    return new HttpParameterAssertionHelper(actual);
  }

  public HttpTokenOrQuotedStringAssertionHelper httpFragment(HttpTokenOrQuotedString actual) {
    return new HttpTokenOrQuotedStringAssertionHelper(actual);
  }


  /**
   * TFile values go to TFileAssertionHelper; IFile values use the file overload at the end of the
   * class.
   */
  public TFileAssertionHelper file(TFile actual) {
    return new TFileAssertionHelper(actual);
  }

  public TDirectoryAssertionHelper dir(TDirectory actual) {
    return new TDirectoryAssertionHelper(actual);
  }

  public InputStreamAssertionHelper inputStream(InputStream value) {
    return new InputStreamAssertionHelper(value);
  }

  public RetirableBeanAssertionHelper retireableBean(Retireable actual) {
    return new RetirableBeanAssertionHelper(actual);
  }

  public AssignmentAssertionHelper assignment(AssignmentAction action) {
    // Passes this factory so the assignment helper can reuse it, for example to describe lists in
    // failure messages.
    return new AssignmentAssertionHelper(this, action);
  }

  public MessagingAssertionHelper messaging(int destinationId) {
    // Also receives this factory alongside the destination id.
    return new MessagingAssertionHelper(this, destinationId);
  }

  public ValidationAssertionHelper validationOn(Bean bean, String property) {
    // Pairs a bean with one property name, so validation is checked for that property alone.
    return new ValidationAssertionHelper(bean, property);
  }

  public IFileAssertionHelper file(IFile textFile) {
    return new IFileAssertionHelper(textFile);
  }
}
