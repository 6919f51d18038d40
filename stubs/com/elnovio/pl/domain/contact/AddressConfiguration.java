// Stand-in for the platform's configuration of addresses.
package com.elnovio.pl.domain.contact;

public interface AddressConfiguration {
}
