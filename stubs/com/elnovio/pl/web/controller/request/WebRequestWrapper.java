// Stand-in for the platform's view of a web UI request: parameters and uploaded files.
package com.elnovio.pl.web.controller.request;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

public interface WebRequestWrapper {
  HttpServletRequest getRequest();

  String getParameterValue(String key);

  List<String> getAllParameterValues(String key);

  Collection<FileItem> getFileItems();

  void freeTemporaryResources();
}
