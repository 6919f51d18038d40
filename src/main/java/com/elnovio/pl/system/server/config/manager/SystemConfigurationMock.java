/*
 * Provides an in-memory SystemConfigurationInternal that can be installed through init in place of
 * the real configuration. Parameter values live in a map keyed by parameter name, optionally
 * seeded with every builtin default. Velocity settings and the session timeout are fixed, and the
 * callback registration methods do nothing.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.Mimetypemapping;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.VelocityParam;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import gw.api.system.ParameterKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemConfigurationMock implements SystemConfigurationInternal {

    /**
     * Values are keyed by name, so two ParameterKey objects with the same name read and write the
     * same entry.
     */
    private Map<String, Object> _parameterMap = new HashMap<String, Object>();
    /**
     * The array has exactly seven slots, one for each assignment in the constructor.
     */
    private VelocityParam[] _velocityParams = new VelocityParam[7];

    public static SystemConfigurationMock init( boolean loadDefaultConfig ) {
      SystemConfigurationMock instance = new SystemConfigurationMock( loadDefaultConfig );
      ServerDependencies.setSystemConfiguration( instance );
      return instance;
    }

    public SystemConfigurationMock(boolean loadDefaultConfig) {
        _velocityParams[0] = createVelocityParam("file.resource.loader.cache", "true");
        _velocityParams[1] = createVelocityParam("file.resource.loader.modificationCheckInterval", "-1");
        _velocityParams[2] = createVelocityParam("velocimacro.library", "cc_VelocityMacros.vm");
        _velocityParams[3] = createVelocityParam("velocimacro.permissions.allow.inline", "true");
        _velocityParams[4] = createVelocityParam("velocimacro.library.autoreload", "false");
        _velocityParams[5] = createVelocityParam("velocimacro.permissions.allow.inline.to.replace.global", "true");
        _velocityParams[6] = createVelocityParam("resource.manager.defaultcache.size", "127");
        // Without defaults, getParameterValue returns null for every key until it is set.
        if (loadDefaultConfig) {
          addParameterKeys();
        }
    }

    private VelocityParam createVelocityParam(String name, String value) {
        VelocityParam param = new VelocityParam();
        param.setName(name);
        param.setValue(value);
        return param;
    }

    @Override
    public <T> T getParameterValue( ParameterKey<T> key ) {
        // The cast is unchecked, so a value of the wrong type only fails with ClassCastException
        // where the caller uses the result.
        return (T)_parameterMap.get( key.getName() );
    }

    @Override
    public void setParameterValue( ParameterKey key, Object value ) throws IllegalArgumentException {
        // Stores the value without validation, and no registered callback is invoked.
        _parameterMap.put( key.getName(), value );

    }

    @Override
    public void setParameter( String key, Object value ) {
        // Writes the same map as setParameterValue, so a later getParameterValue with a key of
        // this name returns this value.
        _parameterMap.put( key, value );
    }

    @Override
    public void setLogErrors( boolean logErrors ) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void start() throws Exception {
    }

    @Override
    public void stop() throws Exception {
    }

    @Override
    public Collection<ParameterKey> getParameterDefinitions() {
        return null;
    }

    @Override
    public Collection<ParameterKey> getUnfilteredParameterDefinitions() {
        return null;
    }

    @Override
    public ParameterKey getParameterByName(String name) {
        return null;
    }

    @Override
    public String getFilteredShardId() {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public DatabaseXMLNode getDatabase() {
        return null;
    }

    @Override
    public Integer getSessionTimeoutSecs() {
        // 10800 seconds is three hours.
        return 10800;
    }

    @Override
    public VelocityParam[] getVelocityParam() {
        // Returns the internal array itself, so changes to its elements affect later calls.
        return _velocityParams;
    }

    @Override
    public Mimetypemapping getMimeTypeMapping() {
        // A new instance is returned on each call, so changes to it are not kept.
        return new Mimetypemapping();
    }

    @Override
    public List<Tablegroup> getTablegroups() {
      return Collections.emptyList();
    }

    @Override
    public void registerPostCallback(ParameterKey key, PostParameterSetCallback callback) {
    }

    @Override
    public void registerPreCallback(ParameterKey key, PreParameterSetCallback callback) {
    }

    @Override
    public void unregisterPreCallback(ParameterKey key, PreParameterSetCallback callback) {
    }

    @Override
    public void unregisterPostCallback(ParameterKey key, PostParameterSetCallback callback) {
    }

    private void addParameterKeys() {
      // Each builtin key's default is stored under its name; if two keys share a name, the later
      // one overwrites the earlier.
      for( ParameterKey parameterKey : BuiltinParameterKeyFinderImpl.getBuiltinParamDefs().values() ) {
        _parameterMap.put(parameterKey.getName(), parameterKey.getDefault());
      }
    }
}
