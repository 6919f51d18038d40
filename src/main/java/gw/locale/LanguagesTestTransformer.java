/*
 * Swaps the platform's Languages service for a wrapper so tests can rewrite each resolved
 * display-key message. setup saves the service currently held by PLDependencies and installs a
 * LanguagesImpl around it. tearDown puts the saved service back. The saved service in _original is
 * the only shared state, so setup must be followed by tearDown before setup can run again. The
 * wrapper passes each message-returning lookup through the supplied DisplayKeyTransformer and
 * forwards everything else unchanged.
 */
package gw.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.CompiledDisplayKey;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.Languages;

import java.io.File;
import java.util.Collection;
import java.util.List;

import typekey.LanguageType;

public class LanguagesTestTransformer {

  /**
   * Callback applied to the message text after the wrapped service has resolved it; whatever it
   * returns replaces the message the caller receives.
   */
  public interface DisplayKeyTransformer {
    /**
     * This method will be called on all DisplayKey resolutions that are done on the PL side.
     * @param tag The tag being resolved
     * @param msgArgs The message arguments used in any interpolation
     * @param message The message before any manipulation
     * @return The modified message string
     */
    String transform(String tag, Object[] msgArgs, String message);
  }

  /**
   * Wrapper over the saved Languages service. The getProperty, getPropertyInLocale and
   * getPropertyInDefaultLocale overloads hand their result to the transformer. hasProperty,
   * formatProperty, getRawPropertyInLocale and the file, key, locale, error and lifecycle calls go
   * straight to the delegate untouched.
   */
  private static class LanguagesImpl implements Languages {
    /**
     * Passed as the argument list by lookups that take no arguments, so the transformer gets an
     * empty array from them rather than null.
     */
    private static final Object[] NO_ARGS = new Object[0];
    private final Languages _delegate;
    private final DisplayKeyTransformer _transformer;

    public LanguagesImpl(Languages delegate, DisplayKeyTransformer transformer) {
      _delegate = delegate;
      _transformer = transformer;
    }

    @Override
    public boolean hasProperty(String tag) {
      // Existence checks are not transformed, so the transformer has no effect on which tags this
      // method reports as present.
      return _delegate.hasProperty(tag);
    }

    @Override
    public String getProperty(String tag) {
      return _transformer.transform(tag,
          NO_ARGS,
          _delegate.getProperty(tag));
    }

    /**
     * Not marked as an override. The tag is resolved and formatted with msgArgs, as the other
     * argument overloads are, and the transformer sees that message together with the arguments.
     */
    public String getProperty(String tag, Object[] msgArgs) {
      return _transformer.transform(tag,
          msgArgs,
          _delegate.formatProperty(_delegate.getProperty(tag), msgArgs));
    }

    @Override
    public String formatProperty(String value, Object[] msgArgs) {
      return _delegate.formatProperty(value, msgArgs);
    }

    @Override
    public GWLanguage getGWLanguage(LanguageType language, String acceptLanguageHeader) {
      return _delegate.getGWLanguage(language, acceptLanguageHeader);
    }

    @Override
    public String getPropertyInLocale(GWLanguage locale, String displayKeyTag) {
      return _transformer.transform(displayKeyTag,
          NO_ARGS,
          _delegate.getPropertyInLocale(locale, displayKeyTag));
    }

    @Override
    public File getPropertyFile(GWLanguage locale, String displayKeyTag) {
      return _delegate.getPropertyFile(locale, displayKeyTag);
    }

    @Override
    public String getPropertyInDefaultLocale(String displayKeyTag) {
      return _transformer.transform(displayKeyTag,
          NO_ARGS,
          _delegate.getPropertyInDefaultLocale(displayKeyTag));
    }

    @Override
    public String getPropertyInDefaultLocale(DisplayKey key) {
      return _transformer.transform(key.getTag(),
          NO_ARGS,
          _delegate.getPropertyInDefaultLocale(key));
    }

    @Override
    public String getPropertyInDefaultLocale(DisplayKey key, Object msgArg) {
      // The single argument is wrapped in a one-element array so the transformer sees the same
      // argument shape as the array overload.
      return _transformer.transform(key.getTag(),
          new Object[] { msgArg },
          _delegate.getPropertyInDefaultLocale(key, msgArg));
    }

    @Override
    public String getPropertyInDefaultLocale(DisplayKey key, Object[] msgArgs) {
      return _transformer.transform(key.getTag(),
          msgArgs,
          _delegate.getPropertyInDefaultLocale(key, msgArgs));
    }

    @Override
    public void reload() {
      _delegate.reload();

    }

    @Override
    public Collection<CompiledDisplayKey> getAllKeys() {
      return _delegate.getAllKeys();
    }

    @Override
    public List getErrors() {
      return _delegate.getErrors();
    }

    @Override
    public List getWarnings() {
      return _delegate.getWarnings();
    }

    @Override
    public GWLanguage[] getAllLocales() {
      return _delegate.getAllLocales();
    }

    @Override
    public GWLanguage getDefaultApplicationLanguage() {
      return _delegate.getDefaultApplicationLanguage();
    }

    @Override
    public String getRawPropertyInLocale(GWLanguage locale, String key, boolean useDefault) {
      return _delegate.getRawPropertyInLocale(locale, key, useDefault);
    }

    @Override
    public void ensureConfigLoaded() {
      _delegate.ensureConfigLoaded();
    }

    @Override
    public void start() throws Exception {
      _delegate.start();
    }

    @Override
    public void stop() throws Exception {
      _delegate.stop();
    }
  }


  /**
   * Non-null exactly while a wrapper is installed; it holds the service that was active before
   * setup and is what tearDown restores.
   */
  private static Languages _original = null;

  public static void setup(DisplayKeyTransformer transformer) {
    if (_original != null) {
      throw new IllegalStateException("Cannot call LanguagesTestTransformer setup twice without tearDown");
    }

    // Reading the current service before replacing it lets the wrapper forward to it and lets
    // tearDown reinstate it.
    _original = PLDependencies.getLanguages();

    PLDependencies.setLanguages(new LanguagesImpl(_original, transformer));
  }

  public static void tearDown() {
    // Calling tearDown without a prior setup does nothing; clearing the field afterwards lets
    // setup be called again.
    if (_original != null) {
      PLDependencies.setLanguages(_original);
      _original = null;
    }
  }



}
