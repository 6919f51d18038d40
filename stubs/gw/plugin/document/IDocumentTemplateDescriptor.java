// Stand-in for the platform's description of a document template: name, context objects and form fields.
package gw.plugin.document;

import gw.i18n.ILocale;

public interface IDocumentTemplateDescriptor {
  String getTemplateId();

  String getName(ILocale locale);

  String getMimeType();

  String[] getContextObjectNames();

  String getContextObjectPossibleValuesExpression(String objName);

  String[] getFormFieldNames();

  String getFormFieldValueExpression(String fieldName);
}
