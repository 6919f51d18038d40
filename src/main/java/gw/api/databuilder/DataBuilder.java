/*
 * Base of the entity test builders: a subclass records property values and populators, and create
 * makes the bean with its required-field values, then runs every populator against it in order.
 * Required entity properties are kept in a map and handed to the bean's construction, while other
 * properties, array elements, localized values and custom steps become BuilderSteps in an
 * insertion-ordered map, keyed so that a repeat for the same key replaces the earlier step. Steps
 * are stable-sorted by their order number before running, so equal orders keep insertion order.
 * When no bundle is given, beans go into a static default bundle that the nested handler resets
 * before each test class and method.
 */
package gw.api.databuilder;

import com.google.common.base.Throwables;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.databuilder.BuilderContextImpl;
import com.elnovio.testharness.databuilder.populator.AdditiveArrayPopulator;
import com.elnovio.testharness.databuilder.populator.EntityPropertyPopulator;
import com.elnovio.testharness.taghandlers.EachMethodTagHandler;
import com.elnovio.testharness.taghandlers.EnvironmentTagHandler;

import entity.KeyableBean;

import gw.api.databuilder.populator.AbstractBeanPopulator;
import gw.api.databuilder.populator.BeanPopulator;
import gw.api.databuilder.populator.PackagedValue;
import gw.api.databuilder.populator.PackagedValueFactory;
import gw.api.locale.DisplayKey;
import gw.api.util.LocaleUtil;
import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.features.PropertyReference;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.testharness.TestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import typekey.LanguageType;

@PublishInGosu
public abstract class DataBuilder<T extends Bean, B extends DataBuilder<T, B>> implements ValueGenerator<T> {
  /**
   * Order used when a caller gives none; steps with lower numbers run earlier, so a negative order
   * runs before all default steps.
   */
  protected static final int DEFAULT_ORDER = 0;

  private final IEntityType _type;
  /**
   * Keyed by property, by language-qualified name or by a fresh Object; LinkedHashMap keeps the
   * first insertion position when a key is put again, so replacing a step does not move it.
   */
  private final LinkedHashMap<Object, BuilderStep> _steps = new LinkedHashMap<Object, BuilderStep>();
  /**
   * Values for required fields, read only by getRequiredValues when the bean is constructed, never
   * by populators.
   */
  private final HashMap<IEntityPropertyInfo, PackagedValue> _requiredFieldValues = new HashMap<IEntityPropertyInfo, PackagedValue>();
  /**
   * Assigned before the populators run, so it holds the new bean even when a populator later
   * throws.
   */
  private T _lastCreatedBean;

  private static final ResetDefaultBundleHandler TEST_ENVIRONMENT_HANDLER = new ResetDefaultBundleHandler();
  /**
   * Lazily created by getDefaultBundle and shared by every builder until resetDefaultBundle clears
   * it.
   */
  private static Bundle _defaultBundle;

  /**
   * Retrieve the handler that resets the default bundle used by the DataBuilder framework.
   */
  public static EnvironmentTagHandler getTestEnvironmentHandler() {
    return TEST_ENVIRONMENT_HANDLER;
  }

  public static void resetDefaultBundle() {
    _defaultBundle = null;
  }

  static Bundle getDefaultBundle() {
    if (_defaultBundle == null) {
      _defaultBundle = new EntityBundleImpl();
    }
    return _defaultBundle;
  }

  protected DataBuilder(IType type) {
    if (!(type instanceof IEntityType)) {
      throw new IllegalArgumentException("Argument type must be an entity type. Got: " + type);
    }

    IEntityType entityType = (IEntityType) type;

    if (entityType.isAbstract()) {
      throw new IllegalArgumentException("Cannot create a builder with abstract type " + type);
    }
    _type = entityType;
  }

  @Override
  public final T create(BuilderContext context) {
    try {
      // startCreate and stopCreate are paired through the finally block, so stopCreate runs even
      // when creation or a populator fails.
      ShareBuilder.startCreate();
      _lastCreatedBean = createBean(context);
      if (_lastCreatedBean == null)
        throw new RuntimeException("DataBuilder.createBean() returned null in builder: " + this);

      // Copied into a list and stable-sorted, so steps with equal order run in insertion order;
      // for example steps added at orders 0, -1, 0 run as the -1 step first, then the two 0 steps
      // as they were added.
      ArrayList<BuilderStep> orderedSteps = new ArrayList<BuilderStep>(_steps.values());
      Collections.sort(orderedSteps);
      for (BuilderStep step : orderedSteps) {
        step._populator.execute(_lastCreatedBean);
      }
      return _lastCreatedBean;
    } finally {
      ShareBuilder.stopCreate();
    }
  }

  /**
   * Creates the object in the given {@link gw.pl.persistence.core.Bundle}, or in the default bundle if it is null.
   *
   * @param bundle the target {@link gw.pl.persistence.core.Bundle}
   * @return the object that was built
   */
  public final T create(Bundle bundle) {
    // A null bundle falls back to the shared default bundle through create().
    if (bundle != null) {
      return create(makeBuilderContext(bundle));
    } else {
      return create();
    }
  }

  /**
   * Sub classes override this method to create the proper implementation of {@link BuilderContext}.
   *
   * @param bundle the {@link Bundle} that was passed to the {@link #create(gw.pl.persistence.core.Bundle)}.
   * @return the {@link BuilderContext} to be used to build objects
   */
  protected BuilderContextImpl makeBuilderContext(Bundle bundle) {
    return new BuilderContextImpl(bundle);
  }

  /**
   * Sub classes override this method to control construction of the bean.
   * This method must only actually create the bean -- it must not populate any data
   * apart from required fields.
   * <p/>
   * This allows the base-class create implementation to then run all populators
   * in the correct order.
   */
  protected T createBean(BuilderContext context) {
    // Unchecked cast; the values list follows the order of the type's required fields.
    return (T) context.createBean(_type, getRequiredValues(context));
  }

  private List<Object> getRequiredValues(BuilderContext context) {
    ArrayList<Object> result = new ArrayList<Object>();
    // Each required field must have been given a value through set before create; a field without
    // one yields a null lookup here.
    for (IEntityPropertyInfo requiredField : InternalMethods.asIEntityTypeInternal(_type).getRequiredFields()) {
      result.add(_requiredFieldValues.get(requiredField).getUnpackaged(context));
    }
    return result;
  }

  public final T create() {
    // Repeated calls across builders accumulate beans in the one default bundle.
    return create(getDefaultBundle());
  }

  public final T createInNewBundle() {
    // A fresh bundle per call, so the bean is kept apart from the default bundle and from other
    // calls.
    return create(new EntityBundleImpl());
  }

  /**
   * Allows you to set the public ID of the object to be built
   */
  public B withPublicId(String publicId) {
    set(KeyableBean.PUBLICID_DYNPROP.get(getValueType()), publicId);
    return (B) this;
  }

  protected B withLocalizedProperty(final IPropertyInfo propertyInfo, final LanguageType languageType, final String value) {
    // For the default language the value goes through set, keyed by the property itself; other
    // languages get a populator keyed by name and language code, so each language keeps its own
    // step.
    if (LocaleUtil.getDefaultLanguageType().equals(languageType)) {
      set(propertyInfo, value);
    } else {
      // The value is set with this language as the current language
      final GWLanguage gwLanguage = PLDependencies.getLanguages().getGWLanguage(languageType, null);
      // Read once here so the error message below can name the language.
      final String languageCode = gwLanguage.getCode();
      addPopulator(getLocalizedPopulatorName(propertyInfo, languageType), new AbstractBeanPopulator<T>() {
        @Override
        protected void execute(final T bean, Object[] vals) {
          try {
            MetadataDependencies.getCurrentLocaleProvider().runAsCurrentLanguage(gwLanguage, new GWRunnable() {
              @Override
              public void run() throws Exception {
                propertyInfo.getAccessor().setValue(bean, value);
              }
            });
          } catch (Exception e) {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped with the
            // property and language named.
            if (e instanceof RuntimeException) {
              throw (RuntimeException) e;
            } else {
              throw new IllegalStateException("Could not set " + propertyInfo.getName() + " field in language " + languageCode, e);
            }
          }
        }
      });
    }
    return (B) this;
  }

  @NotNull
  private String getLocalizedPopulatorName(IPropertyInfo propertyInfo, LanguageType languageType) {
    // For example a property Name and language code fr give the key Name_fr;
    // setLocalizedFieldFromDisplayKey builds the same key, so for a non-default language the two
    // replace each other's step.
    return propertyInfo.getName() + "_" + languageType.getCode();
  }

  protected B withLocalizedProperty(final IColumnPropertyInfo propertyInfo, String languageCode, final String value) {
    // An unknown code gives no type key and is rejected before any step is added.
    LanguageType languageType = LanguageType.getTypeKey(languageCode);
    if (languageType == null) {
      throw new IllegalArgumentException("Could not find language languageType for code " + languageCode);
    } else {
      withLocalizedProperty(propertyInfo, languageType, value);
      return (B) this;
    }
  }

  public final T createAndCommit() {
    T bean = create();
    // Commits the whole bundle, so anything else already created in the default bundle is
    // committed too.
    bean.getBundle().commit();
    return bean;
  }

  public final T createAndCommitInNewBundle() {
    T bean = createInNewBundle();
    bean.getBundle().commit();
    return bean;
  }

  public ValueGenerator<T> share() {
    return ShareBuilder.share(this);
  }

  protected final void addPopulator(Object id, int order, BeanPopulator<? super T> populator) {
    _steps.put(id, new BuilderStep(populator, order));
  }

  protected final void addPopulator(Object id, BeanPopulator<? super T> populator) {
    addPopulator(id, DEFAULT_ORDER, populator);
  }

  public final Object addPopulator(int order, BeanPopulator<? super T> populator) {
    // A fresh Object key never equals an existing one, so this step is always added rather than
    // replacing another; the returned key is what removePopulator needs.
    Object id = new Object();
    addPopulator(id, order, populator);
    return id;
  }

  public final Object addPopulator(BeanPopulator<? super T> populator) {
    return addPopulator(DEFAULT_ORDER, populator);
  }

  protected final void removePopulator(Object id) {
    // Removing a key that was never added leaves the steps unchanged.
    _steps.remove(id);
  }

  protected final BeanPopulator<? super T> getPopulator(Object id) {
    BuilderStep step = _steps.get(id);
    // Null when nothing is registered under the key, which the array helpers use to decide whether
    // to create a populator.
    return step == null ? null : step._populator;
  }

  protected final void set(IPropertyInfo property, Object value) {
    set(DEFAULT_ORDER, property, value);
  }

  protected final void set(PropertyReference<? super T, ?> propertyReference, Object value) {
    set(propertyReference.getPropertyInfo(), value);
  }

  protected final void setLocalizedFieldFromDisplayKey(IPropertyInfo propertyInfo, String displayKey) {
    checkProperty(propertyInfo);
    // Each language gets its own populator, keyed on property name and language code, so that
    // the populators for different languages do not replace each other.

    // We need to set the field once for each language

    if (!(propertyInfo instanceof IColumnPropInfoInternal) || !((IColumnPropInfoInternal) propertyInfo).hasLocalization()) {
      // Only a column property whose localization flag is set gets past this check.
      throw new IllegalStateException(propertyInfo.getName() + " is not a localized field");
    } else {
      // we determined we have a column that had localization.
      for (final LanguageType languageType : LocaleUtil.getAllLanguages()) {
        // One populator per language returned by getAllLanguages, all at DEFAULT_ORDER.
        addPopulator(getLocalizedPopulatorName(propertyInfo, languageType), DEFAULT_ORDER, new AbstractBeanPopulator<T>() {
          @Override
          protected void
          execute(final T bean, Object[] vals) {
            try {
              // DisplayKey.get runs inside this block, so the key resolves in the language being
              // set rather than the caller's current language.
              LocaleUtil.runAsCurrentLanguage(LocaleUtil.toLanguage(languageType),
                      () -> {
                        // this code executes with languageType as the current languageType
                        String localizedValue = DisplayKey.get(displayKey);
                        propertyInfo.getAccessor().setValue(bean, localizedValue);
                      });
            } catch (Exception e) {
              // Unchecked exceptions are rethrown as they are; checked ones are wrapped in a
              // RuntimeException.
              Throwables.throwIfUnchecked(e);
              throw new RuntimeException(e);
            }
          }
        });
      }
    }
  }


  protected final void set(int order, IPropertyInfo property, Object value) {
    checkProperty(property);
    IEntityPropInfoInternal entityProperty = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) property);
    // Required fields take no populator, so order is ignored for them and the value is resolved
    // during bean construction; other fields get a populator keyed by the property, so a second
    // set on the same property replaces the first value.
    if (entityProperty.isRequired()) {
      // Packaged by the property's feature type and unpackaged against the builder context in
      // getRequiredValues.
      _requiredFieldValues.put(entityProperty, PackagedValueFactory.create(property.getFeatureType(), value));
    } else {
      addPopulator(property, order, new EntityPropertyPopulator((IEntityPropertyInfo) property, value));
    }
  }

  protected final void set(int order, PropertyReference<? super T, ?> propertyReference, Object value) {
    set(order, propertyReference.getPropertyInfo(), value);
  }

  protected void setForAllLanguages(IPropertyInfo propertyInfo, String value) {
    for (LanguageType language :
            LocaleUtil.getAllLanguages()) {
      // Keys end up mixed: the default language's value is stored under the property, each other
      // language under name and code.
      withLocalizedProperty(propertyInfo, language, value);
    }
  }

  /**
   * Returns the object created by the last call to create.
   */
  public final T getLastCreatedBean() {
    // Null until the first create, and replaced by each later one.
    return _lastCreatedBean;
  }

  protected final void addArrayElement(IPropertyInfo property, Object element) {
    addArrayElement(property, element, DEFAULT_ORDER);
  }

  protected final void addArrayElement(PropertyReference<? super T, ?> propertyReference, Object element) {
    addArrayElement(propertyReference.getPropertyInfo(), element);
  }

  /**
   * Adds an array element through an {@link AdditiveArrayPopulator}.
   * <p>
   * For other array properties use {@link #addArrayElement(gw.lang.reflect.IPropertyInfo, Object)}; for
   * properties that are not arrays use {@link #set(gw.lang.reflect.IPropertyInfo, Object)}.
   */
  protected final void addAdditiveArrayElement(IPropertyInfo property, Object element) {
    checkProperty(property);
    // Array elements share the one step keyed by the property, so repeated calls append to it
    // instead of replacing it.
    BeanPopulator<? super T> populator = getPopulator(property);
    if (populator == null) {
      populator = new AdditiveArrayPopulator((IEntityPropertyInfo) property, null);
      addPopulator(property, populator);
    }

    // A different kind of populator already under this property key makes this throw.
    if (!(populator instanceof EntityPropertyPopulator)) {
      throw new IllegalStateException("Property " + property + " is not mapped to a " + EntityPropertyPopulator.class.getName());
    }

    ((EntityPropertyPopulator) populator).addArrayElement(element);
  }

  protected final void addAdditiveArrayElement(PropertyReference<? super T, ?> propertyReference, Object element) {
    addAdditiveArrayElement(propertyReference.getPropertyInfo(), element);
  }

  /**
   * The order applies only when this call creates the populator; for example a first call with
   * order 5 and a second with order 0 leave the step at order 5.
   */
  protected final void addArrayElement(IPropertyInfo property, Object element, int order) {
    checkProperty(property);
    BeanPopulator<? super T> populator = getPopulator(property);
    if (populator == null) {
      // A property previously given to set already has an EntityPropertyPopulator under this key,
      // and the element is added to that populator instead.
      populator = new EntityPropertyPopulator((IEntityPropertyInfo) property, null);
      addPopulator(property, order, populator);
    }

    if (!(populator instanceof EntityPropertyPopulator)) {
      throw new IllegalStateException("Property " + property + " is not mapped to a " + EntityPropertyPopulator.class.getName());
    }

    ((EntityPropertyPopulator) populator).addArrayElement(element);
  }

  protected final void addArrayElement(PropertyReference<? super T, ?> propertyReference, Object element, int order) {
    addArrayElement(propertyReference.getPropertyInfo(), element, order);
  }

  public static <BT extends KeyableBean> ValueGenerator<BT> wrapBean(BT bean) {
    return ExistingBean.wrap(bean);
  }

  public static <V> ValueGenerator<V> wrapValue(V value) {
    // Beans must go through wrapBean so that ExistingBean can reload them into the builder
    // context's bundle when needed.
    if (value instanceof KeyableBean) {
      throw new IllegalArgumentException("Use wrapBean, not wrapValue, to wrap a bean.");
    }
    return ExistingValue.wrap(value);
  }

  @Override
  public final IEntityType getValueType() {
    return _type;
  }

  private void checkProperty(IPropertyInfo property) {
    if (!(property instanceof IEntityPropertyInfo)) {
      // Non-entity properties are rejected here, before the cast in the owner check below.
      throw new IllegalArgumentException(property == null ? null : property.getName() + " is not an entity property");
    }

    // The property's owner type must be assignable from the builder's type, so properties declared
    // on a supertype are accepted.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(((IEntityPropertyInfo) property).getOwnersType_Entity(), _type)) {
      throw new IllegalArgumentException("Property " + property + " does not exist on type " + _type);
    }
  }

  // Returns this builder typed as the concrete builder, so builder method
  // chains keep the concrete builder type.
  protected B self() {
    return (B) this;
  }

  private class BuilderStep implements Comparable<BuilderStep> {
    private final BeanPopulator<? super T> _populator;
    private final int _order;

    public BuilderStep(BeanPopulator<? super T> populator, int order) {
      _populator = populator;
      _order = order;
    }

    @Override
    public int compareTo(BuilderStep o) {
      // Ascending by order; compares instead of subtracting, so extreme int values such as
      // Integer.MIN_VALUE still sort correctly.
      return _order < o._order ? -1 : _order == o._order ? 0 : 1;
    }
  }

  /**
   * This class resets the default bundle (used when a builder is run without a bundle parameter
   * being passed in) when dependencies are replaced, before each class and before each method,
   * so that each test has a fresh clean default bundle.
   */
  private static class ResetDefaultBundleHandler implements EnvironmentTagHandler, EachMethodTagHandler {
    @Override
    public void replaceDependencies(TestBase test) {
      resetDefaultBundle();
    }

    /**
     * The restore and after hooks leave the default bundle alone, so it lasts until the next
     * reset.
     */
    @Override
    public void restoreDependencies(TestBase test) {
    }

    @Override
    public void afterClass(TestBase testBase) {
    }

    @Override
    public void afterMethod(TestBase test, Throwable possibleException) {
    }

    @Override
    public void beforeClass(TestBase testBase) {
      resetDefaultBundle();
    }

    @Override
    public void beforeMethod(TestBase test) throws Exception {
      resetDefaultBundle();
    }

    @Override
    public Priority getPriority() {
      return Priority.NORMAL;
    }
  }
}
