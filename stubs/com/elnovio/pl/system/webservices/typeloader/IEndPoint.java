// Stand-in for the platform's outbound SOAP endpoint.
package com.elnovio.pl.system.webservices.typeloader;

import java.util.List;

public interface IEndPoint {
  String getName();

  List<EndPointSettings> getSettingsList();
}
