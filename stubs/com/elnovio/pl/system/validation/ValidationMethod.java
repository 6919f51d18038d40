// Stand-in for the platform's method that validates an entity.
package com.elnovio.pl.system.validation;

public interface ValidationMethod<T> {
}
