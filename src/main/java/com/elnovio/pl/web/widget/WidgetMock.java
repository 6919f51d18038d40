/*
 * Widget test double that overrides lifecycle hooks to record that they ran instead of doing real
 * work. Tests read the public flags or the getters afterwards. Pre-render still runs the base
 * logic, and the editable value can be forced through setEditable.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

public class WidgetMock extends Widget {

  public WidgetMock(WidgetConfig config, boolean amIValid) {
    super(config);
    _amIValid = amIValid;
    _rendered = false;
    _modelUpdated = false;
    _requestValuesCleared = false;
  }

  /**
   * Marks the mock valid and keeps the given renderer class. The stored class is not read anywhere
   * in the mock.
   */
  public WidgetMock(WidgetConfig config, Class defaultRenderer)
  {
    this(config, true);
    _defaultRenderer = defaultRenderer;
  }

  protected void onValidate(Boolean parentEditable) {
    _validateCalled = true;
  }

  protected boolean onValidateModel() {
    _onValidateModelCalled = true;
    // Model validation always reports false after recording the call.
    return false;
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    // The base pre-render runs first, so its result and side effects are kept. Only then is the
    // visibility flag recorded.
    boolean rtn = super.onPreRender(visible);
    _visibilityDuringPreRender = visible;
    return rtn;
  }

  public boolean isOnPreRenderCalled() {
    // The field stays null until onPreRender has run, so null means the hook was never called.
    return _visibilityDuringPreRender != null;
  }

  public Boolean getVisibilityDuringPreRender() {
    return _visibilityDuringPreRender;
  }

  public void setRendered(boolean rendered) {
    _rendered = rendered;
  }

  public void setPrinted(boolean printed) {
    _printed = printed;
  }

  protected void onUpdateWidgetValue(ValueUpdateContext context, Boolean parentEditable) {
    _onUpdateWidgetValueCalled = true;

  }

  public boolean isOnUpdateWidgetValueCalled() {
    return _onUpdateWidgetValueCalled;
  }

  public void onUpdateModel() {
    _modelUpdated = true;
  }

  public void clearValueFromRequest() {
    _requestValuesCleared = true;
  }

  @Override
  public boolean getEditableValue(Boolean inParentEditableValue) {
    // A non-null forced value wins. setEditable(null) restores the base class's computation from
    // the parent value.
    return _editable != null ? _editable : super.getEditableValue(inParentEditableValue);
  }

  public void setEditable(Boolean value) {
    _editable = value;
  }

  /**
   * These flags are public so tests can read or reset them directly.
   */
  public boolean _validateCalled = false;
  public boolean _amIValid;
  public boolean _rendered;
  public boolean _printed;
  public boolean _modelUpdated;
  public boolean _requestValuesCleared;
  public boolean _onValidateModelCalled;
  private Boolean _visibilityDuringPreRender;
  private Boolean _editable = null;
  private boolean _onUpdateWidgetValueCalled;
  private Class _defaultRenderer;
}
