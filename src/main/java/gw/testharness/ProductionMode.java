package gw.testharness;

import com.elnovio.testharness.taghandlers.ProductionModeTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Test run with Studio server running in <b> production </b> mode.
 * <p/>
 * This annotation works in concert with the following Studio configuration file parameters:
 * server.devmode and server.devmode.allow.
 * These parameters together determine whether Studio will start in Development mode.
 * By default (if server.devmode.allow="false") Studio will start up in Production mode, regardless of the setting of server.devmode.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@TagHandler(ProductionModeTagHandler.class)
public @interface ProductionMode {
}
