/*
 * Describes one document template from values given at construction: name, production type, MIME
 * type, and the context object and form field names. Tests add per-name default-value and
 * form-field expressions through setters, and the compiled-expression methods parse those strings
 * with the Gosu parser against the caller's symbol table. hasContextObject and hasFormField scan
 * the name arrays. Metadata exposes five fixed properties. Most other descriptor properties return
 * null.
 */
package com.elnovio.pl.plugin.document.internal;

import gw.document.ContextObject;
import gw.i18n.ILocale;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IGosuProgramParser;
import gw.lang.parser.IParseResult;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuProgram;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseDocumentTemplateDescriptorMock implements IDocumentTemplateDescriptor {

	private String _name;
	private String _mimeType;
	private String _docProductionType;

	/**
	 * Empty defaults let the lookups return false when the shorter constructors are used; the
	 * five-argument constructor stores the caller's arrays as given, and a null array there makes
	 * the lookups throw NullPointerException.
	 */
	private String[] _contextObjectNames = new String[0];
	private String[] _formFieldNames = new String[0];

	/**
	 * Raw maps from a name to an expression string, read back with a String cast; an unset name
	 * yields null.
	 */
	private Map _contextObjectDefaultValueExpressions = new HashMap();
	private Map _formFieldValueExpressions = new HashMap();

	public BaseDocumentTemplateDescriptorMock(String name, String docProductionType) {
		_name = name;
		_docProductionType = docProductionType;
	}

	/**
	 * mimeType stays null when only the two-argument constructor is used.
	 */
	public BaseDocumentTemplateDescriptorMock(String name, String docProductionType, String mimeType) {
		this(name, docProductionType);
		_mimeType = mimeType;
	}

	public BaseDocumentTemplateDescriptorMock(String name, String docProductionType, String mimeType, String[] contextObjectNames, String[] formFieldNames) {
		this(name, docProductionType, mimeType);
		_contextObjectNames = contextObjectNames;
		_formFieldNames = formFieldNames;
	}

	public boolean hasContextObject(String objName) {
		return symbolArrayHasSymbol(_contextObjectNames, objName);
	}

	public boolean hasFormField(String fieldName) {
		return symbolArrayHasSymbol(_formFieldNames, fieldName);
	}

	/**
	 * Linear scan with equals on each element: a null symName never matches, but a null element in
	 * the array throws NullPointerException.
	 */
	private boolean symbolArrayHasSymbol(String[] symNames, String symName) {
		for (int i = 0; i < symNames.length; i++) {
			if (symNames[i].equals(symName)) {
				return true;
			}
		}
		return false;
	}

  /* BEGIN IDocumentTemplateDescriptor API */

  public String getTemplateId()
  {
		// The template id is the name given at construction, so lookups by id and by name agree.
		return _name;
  }
	public String getName()
  {
		return _name;
  }

	@Override
	public String getName(ILocale iLocale) {
		return getName();
	}

	/**
	 * Null until setScope is called; reported under the "scope" metadata property.
	 */
	private String _scope = null;
	public void setScope(String scope) {
		_scope = scope;
	}

	public String getScope() {
		return _scope;
	}

	public String getDescription()
  {
		return null;
  }

  public String getDescription(ILocale iLocale) {
    return getDescription();
  }

	public String getPassword()
  {	
		return null;
  }
	
	public String getDocumentProductionType()
  {
		return _docProductionType;
  }
	
	public String getTemplateType()
  {
		return null;
  }
	
	public String getMimeType()
  {
		return _mimeType;
  }
	
	public Date getDateModified()
  {
		return null;
  }

  /**
   * The date is discarded, so getDateModified keeps returning null.
   */
  public void setDateModified(Date date) {

  }

  public Date getDateEffective()
  {
		return null;
  }
	
	public Date getDateExpiration()
  {
		return null;
  }
	
	public String[] getKeywords()
  {
		return new String[0];
  }
	
	public String getDefaultSecurityType()
  {
		return null;
  }
	
	public String getIdentifier()
  {
		return null;
  }
	
	public String getRequiredPermission()
  {
		return null;
  }
	
	public String[] getMetadataPropertyNames()
	{
		// getMetadataPropertyValue answers exactly these five names.
		return new String[] {"templateId", "name", "mime-type", "production-type", "scope"};
	}
	
	public Object getMetadataPropertyValue(String propName)
	{
		// "name" goes through getTemplateId, which returns the same _name; any unlisted name, e.g.
		// "keywords", returns null.
		if ("templateId".equals(propName)) return getTemplateId();
		else if ("name".equals(propName)) return getTemplateId();
		else if ("mime-type".equals(propName)) return getMimeType();
		else if ("production-type".equals(propName)) return getDocumentProductionType();
		else if ("scope".equals(propName)) return getScope();
		return null;
	}
	
	public String[] getContextObjectNames()
  {
		return _contextObjectNames;
  }
	
	/**
	 * "To" and "From" always map to Contact; any other name is tried as a relative type name and
	 * returned unchanged if it resolves, otherwise reported as String.
	 */
	public String getContextObjectType(String objName)
  {
		if ("To".equals(objName) || "From".equals(objName))
		{
			return "Contact";
		}
		else
		{
			try
			{
				TypeSystem.getByRelativeName(objName);
				return objName;
			}
			catch (ClassNotFoundException e)
			{
				return "String"; // e.g. for String "Date Formatting Pattern"
			}
		}
  }

	public IType getContextObjectIType(String objName)
  {
		// Turns the type name chosen by getContextObjectType into the type system's intrinsic
		// type.
		return ContextObject.getIntrinsicType(getContextObjectType(objName));
  }
	
	public boolean getContextObjectAllowsNull(String objName)
  {
		return true;
  }
	
	public String getContextObjectDisplayName(String objName)
  {
		return objName;
  }
	
	public void setContextObjectDefaultValueExpression(String objName, String expression)
  {
		_contextObjectDefaultValueExpressions.put(objName, expression);
  }

	public String getContextObjectDefaultValueExpression(String objName)
  {
		return (String)_contextObjectDefaultValueExpressions.get(objName);
  }

	/**
	 * Builds a scriptable parser over the caller's symbol table, parses the stored expression as a
	 * throwaway program and returns its program; a parse error is rethrown unchecked. For a name
	 * with no stored expression, the null from the map is what gets parsed.
	 */
	public IGosuProgram getCompiledContextObjectDefaultValueExpression(ISymbolTable symTable, String objName) {
    IGosuParser parser = GosuParserFactory.createParser(symTable, ScriptabilityModifiers.SCRIPTABLE);
    IGosuProgramParser programParser = GosuParserFactory.createProgramParser();
    ParserOptions options = new ParserOptions().withParser(parser).asThrowawayProgram();
    try {
      IParseResult parseResult = programParser.parseExpressionOrProgram(getContextObjectDefaultValueExpression(objName), parser.getSymbolTable(), options);
      return parseResult.getProgram();
    } catch (ParseResultsException e) {
      throw new RuntimeException( e);
    }
  }

  @Override
  public String getContextObjectPossibleValuesExpression(String objName)
  {
    return null;
  }

  public IGosuProgram getCompiledContextObjectPossibleValuesExpression(ISymbolTable symTable, String objName) {
    return null;
  }
	
	@Override
	public String[] getFormFieldNames()
  {
		return _formFieldNames;
  }

	public void setFormFieldValueExpression(String fieldName, String expression)
  {
		_formFieldValueExpressions.put(fieldName, expression);
  }

	@Override
	public String getFormFieldValueExpression(String fieldName)
  {
		return (String)_formFieldValueExpressions.get(fieldName);
  }
	
	/**
	 * Same parse path as the context-object version, applied to the stored form-field expression.
	 */
	public IGosuProgram getFormFieldCompiledExpression(ISymbolTable symTable, String fieldName)
  {
    IGosuParser parser = GosuParserFactory.createParser(symTable, ScriptabilityModifiers.SCRIPTABLE);
    IGosuProgramParser programParser = GosuParserFactory.createProgramParser();
    ParserOptions options = new ParserOptions().withParser(parser).asThrowawayProgram();
    try {
      IParseResult parseResult = programParser.parseExpressionOrProgram(getFormFieldValueExpression(fieldName), parser.getSymbolTable(), options);
      return parseResult.getProgram();
    } catch (ParseResultsException e) {
      throw new RuntimeException(e);
    }
  }

  public String getFormFieldDisplayValue(String fieldName, Object val)
  {
		// A null value stays null; anything else uses toString, so the Integer 5 becomes "5".
		if (val == null) return null;
		return val.toString();
  }

  public ILocale getLocale() {
    return null;
  }

  public ILocale getLanguage() {
    return null;
  }
}
