// Stand-in for the platform's configuration of messaging destinations.
package com.elnovio.pl.system.integration.messaging.config;

public interface MessagingConfiguration {
}
