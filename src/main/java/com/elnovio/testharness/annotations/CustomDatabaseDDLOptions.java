package com.elnovio.testharness.annotations;

import com.elnovio.testharness.taghandlers.CustomDatabaseDDLOptionsTagHandler;

import gw.testharness.TagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CustomDatabaseDDLOptions provides the name of the file for 
 * the class's DatabaseDDLOptions.xml
 * Note: The file must be located in classpath/customDatabaseObjects.
 * Note: If not specified, the default filename is classpath/customDatabaseObjects/databaseddloptions.xml.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(CustomDatabaseDDLOptionsTagHandler.class)
public @interface CustomDatabaseDDLOptions {
  /**
   * File name relative to classpath/customDatabaseObjects, not a full path.
   */
  String value() default "databaseddloptions.xml"; //relative 
}
