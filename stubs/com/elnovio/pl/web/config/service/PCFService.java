// Stand-in for the platform's service of page configuration (PCF) files.
package com.elnovio.pl.web.config.service;

public interface PCFService {
  void clearNodeMap();
}
