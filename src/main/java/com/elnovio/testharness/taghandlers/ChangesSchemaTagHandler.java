package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.pl.system.dependency.ImInUrConfig;

import gw.testharness.TestBase;

/**
 * Tag handler for tests tagged as ChangeSchema. Contrary to the name, it doesn't actually change
 * the in memory schema. When restoreDependencies is called, the metadata properties are replaced
 * by a copy whose application minor, platform minor and extensions versions are incremented.
 */
public class ChangesSchemaTagHandler implements ImInUrConfig, EnvironmentTagHandler {

  /**
   * Intentionally does nothing. The swap happens on restore instead.
   */
  @Override
  public void replaceDependencies(TestBase testBase) {
    //Leave the MetadataDependencies replacement for restoreDependencies, so that when there
    //are multiple tests in the same test class and they are restarting the server, it will
    //have the incremented version all the way through.
    return;
  }

  @Override
  public void restoreDependencies(TestBase testBase) {
    // Each restore wraps the current properties, so repeated calls keep incrementing the versions.
    MetadataDependencies.setMetadataProperties(new IncrementedMetadataProperties(MetadataDependencies.getMetadataProperties()));
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * Snapshot of the given properties, taken at construction, with application minor, platform
   * minor and extensions versions each one higher. For example, 3.2 with extensions 5 becomes 3.3
   * with extensions 6.
   */
  private static class IncrementedMetadataProperties implements MetadataProperties {
    private final String _tablePrefix;
    private final int _applicationMajorVersion;
    private final int _applicationMinorVersion;
    private final int _platformMajorVersion;
    private final int _platformMinorVersion;
    private final int _extensionsVersion;

    private IncrementedMetadataProperties(MetadataProperties metadataProperties) {
      _tablePrefix = metadataProperties.getTablePrefix();
      _applicationMajorVersion = metadataProperties.getApplicationMajorVersion();
      _applicationMinorVersion = metadataProperties.getApplicationMinorVersion() + 1;
      _platformMajorVersion = metadataProperties.getPlatformMajorVersion();
      _platformMinorVersion = metadataProperties.getPlatformMinorVersion() + 1;
      _extensionsVersion = metadataProperties.getExtensionsVersion() + 1;
    }

    @Override
    public String getTablePrefix() {
      return _tablePrefix;
    }

    @Override
    public int getApplicationMajorVersion() {
      return _applicationMajorVersion;
    }

    @Override
    public int getApplicationMinorVersion() {
      return _applicationMinorVersion;
    }

    @Override
    public int getPlatformMajorVersion() {
      return _platformMajorVersion;
    }

    /**
     * Same value as getPlatformMajorVersion, boxed.
     */
    public Integer getPlatformMajorVersionInteger() {
      return _platformMajorVersion;
    }

    @Override
    public int getPlatformMinorVersion() {
      return _platformMinorVersion;
    }

    @Override
    public int getExtensionsVersion() {
      return _extensionsVersion;
    }

    /**
     * Built from this object's incremented values.
     */
    public String getVersionString() {
      return MetadataVersionProviderBase.getVersionString(this);
    }
  }
}
