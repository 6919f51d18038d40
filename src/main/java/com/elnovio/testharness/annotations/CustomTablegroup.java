package com.elnovio.testharness.annotations;

import com.elnovio.testharness.taghandlers.CustomTablegroupTagHandler;

import gw.testharness.TagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CustomTablegroup provides the name of the file for 
 * the class's tablegroup.xml
 * Note: The file must be located in classpath/customDatabaseObjects.
 * Note: If not specified, the default filename is classpath/customDatabaseObjects/tablegroup.xml.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(CustomTablegroupTagHandler.class)
public @interface CustomTablegroup {
  /**
   * File name relative to classpath/customDatabaseObjects, not a full path.
   */
  String value() default "tablegroup.xml"; //relative 
}
