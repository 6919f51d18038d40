/*
 * Extends ZoneConfigurationImpl with a public setConfig override that passes the config straight
 * to the superclass.
 */
package com.elnovio.pl.domain.geodata.zone.config;

public class MutableZoneConfigurationImpl extends ZoneConfigurationImpl
{
	public MutableZoneConfigurationImpl() {
		super();
	}

	@Override
	public void setConfig(ZoneConfig config) {
		super.setConfig(config);
	}
}
