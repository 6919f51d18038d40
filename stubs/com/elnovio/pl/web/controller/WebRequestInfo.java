// Stand-in for the platform's state of one web UI request: request, response, session, window, queued events.
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

public interface WebRequestInfo {
  WebRequestWrapper getRequestWrapper();

  HttpServletResponse getResponse();

  Writer getResponseWriter() throws IOException;

  WebSession getSession();

  void queueEvent(WidgetEvent e);

  WidgetEvent[] getQueuedEvents();

  FrameId getCurrentWindow();

  void invalidateSession();

  void clearSessionAndInvalidateLater();

  void finishProcessing();
}
