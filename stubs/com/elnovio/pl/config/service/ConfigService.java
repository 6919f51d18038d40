// Stand-in for the platform's service of configuration values.
package com.elnovio.pl.config.service;

public interface ConfigService {
}
