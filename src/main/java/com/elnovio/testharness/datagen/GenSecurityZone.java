/*
 * Creates a test SecurityZone with fields filled by TestEntityPopulator.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.database.upgrade.step.LocalizationTableUtil;

import entity.SecurityZone;

import gw.entity.IColumnPropertyInfo;
import gw.pl.persistence.core.Bundle;

public class GenSecurityZone extends AbstractDataGen {
    
    public static SecurityZone newSecurityZone(Boolean worldWritable, Boolean worldWriteGranting, Bundle bundle) {        
        TestEntityPopulator populator = new TestEntityPopulator();
        SecurityZone zone = (SecurityZone) populator.newBeanInstance(bundle, SecurityZone.TYPE.get());
        // Reads the name the populator has just assigned and writes it into the localization table
        // values for the NAME column, so this step must come after the bean is populated.
        LocalizationTableUtil.setLocalizationTableValues(zone,(IColumnPropertyInfo) SecurityZone.NAME_PROP.get(),zone.getName());
        return zone;
    }    
}
