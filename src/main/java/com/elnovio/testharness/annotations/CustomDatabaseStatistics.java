package com.elnovio.testharness.annotations;

import com.elnovio.testharness.taghandlers.CustomDatabaseStatisticsTagHandler;

import gw.testharness.TagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CustomDatabaseStatistics provides the name of the file for 
 * the class's DatabaseStatistics.xml
 * Note: The file must be located in classpath/customDatabaseObjects.
 * Note: If not specified, the default filename is classpath/customDatabaseObjects/databasestatistics.xml.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(CustomDatabaseStatisticsTagHandler.class)
public @interface CustomDatabaseStatistics {
  /**
   * File name relative to classpath/customDatabaseObjects, not a full path.
   */
  String value() default "databasestatistics.xml"; //relative 
}
