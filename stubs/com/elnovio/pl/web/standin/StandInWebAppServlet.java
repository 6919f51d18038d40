// Stand-in for the platform's web application: a Login page and a Desktop page with a value, a select and messages.
package com.elnovio.pl.web.standin;

import com.elnovio.pl.web.render.client.Command;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers GET /Entry.do with a whole page and the Ajax POSTs of a page with the new "gw-body". A session
 * that has not logged in sees the Login page, else the Desktop page; GET /Login.do logs out. Each POST
 * carries the page's input values, which are kept per user, and the event that fired
 * (gw-event-source): log in, update, log out (a redirect command to Login.do) or "_refresh_".
 */
public class StandInWebAppServlet extends HttpServlet {
  static final String LOGIN = "Login";
  static final String DESKTOP = "Desktop";
  static final String LOGIN_DV = "Login-LoginScreen-LoginDV-";
  static final String DESKTOP_DV = "Desktop-DesktopScreen-DesktopDV-";
  static final String NOTE = DESKTOP_DV + "Note";
  static final String PRIORITY = DESKTOP_DV + "Priority";
  static final String LOGOUT = "TabBar-LogoutTabBarLink";
  private static final Map<String, String> PRIORITIES = ImmutableMap.of("low", "Low", "normal", "Normal", "high", "High");

  private final Map<String, String> _passwords = new HashMap<>();
  private final Map<String, Map<String, String>> _valuesByUser = new ConcurrentHashMap<>();

  @Override
  public void init() {
    _passwords.putAll(Splitter.on(',').trimResults().omitEmptyStrings().withKeyValueSeparator(':')
        .split(Strings.nullToEmpty(getInitParameter("users"))));
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    HttpSession session = req.getSession();
    if (LOGIN.equals(entryPoint(req))) {
      session.removeAttribute("user");
    }
    write(resp, "<!DOCTYPE html><html><head><title>" + (user(session) == null ? LOGIN : DESKTOP) + "</title></head><body>"
        + "<form id=\"gw-root-form\" method=\"post\">"
        + hidden("csrfToken", csrfToken(session)) + hidden("gw-event-source", "") + hidden("gw-event-target", "")
        + "<input type=\"hidden\" id=\"gw-event-param\">"
        + body(session, new ArrayList<>(), new JSONArray(), "") + "</form></body></html>");
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    HttpSession session = req.getSession();
    if (!csrfToken(session).equals(req.getParameter("csrfToken"))) {
      resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Invalid CSRF token");
      return;
    }
    String user = user(session);
    if (user != null) {
      keepPostedValues(req, values(user));
    }
    List<String[]> messages = new ArrayList<>();
    JSONArray commands = new JSONArray();
    String typedUser = "";
    String event = Strings.nullToEmpty(req.getParameter("gw-event-source"));
    if (event.equals(LOGIN_DV + "submit_act")) {
      typedUser = Strings.nullToEmpty(req.getParameter(LOGIN_DV + "username"));
      String password = _passwords.get(typedUser);
      if (password != null && password.equals(req.getParameter(LOGIN_DV + "password"))) {
        session.setAttribute("user", typedUser);
      } else {
        messages.add(new String[]{"error", "Invalid user name or password"});
      }
    } else if (event.equals(DESKTOP_DV + "Update_act") && user != null) {
      messages.add(values(user).get(NOTE).isEmpty()
          ? new String[]{"error", "Note : Missing required field"}
          : new String[]{"info", "Changes saved"});
    } else if (event.equals(LOGOUT + "_act")) {
      session.removeAttribute("user");
      String loginUrl = req.getScheme() + "://" + req.getHeader("Host") + req.getContextPath() + "/" + LOGIN + ".do";
      commands.put(new JSONObject().put("command", Command.REDIRECT.getType())
          .put("args", new JSONObject().put("url", loginUrl).put("exitPoint", LOGIN)));
    }
    write(resp, body(session, messages, commands, typedUser));
  }

  private void keepPostedValues(HttpServletRequest req, Map<String, String> values) {
    String note = req.getParameter(NOTE);
    if (note != null) {
      values.put(NOTE, note);
    }
    String priority = req.getParameter(PRIORITY);
    if (priority != null && PRIORITIES.containsKey(priority)) {
      values.put(PRIORITY, priority);
    }
  }

  private Map<String, String> values(String user) {
    return _valuesByUser.computeIfAbsent(user, u -> new ConcurrentHashMap<>(ImmutableMap.of(NOTE, "", PRIORITY, "normal")));
  }

  /**
   * The part of the page that every answer replaces: the client commands, the tab bar and the screen
   * in the center panel. A redirect answer has no screen.
   */
  private String body(HttpSession session, List<String[]> messages, JSONArray commands, String typedUser) {
    StringBuilder b = new StringBuilder("<div id=\"gw-body\">")
        .append("<div id=\"gw-clientCommands\" data-gw-info=\"").append(escape(commands.toString())).append("\"></div>")
        .append("<div id=\"gw-hasUnsavedWork\"></div>");
    String user = user(session);
    if (commands.isEmpty() && user == null) {
      screen(b, LOGIN, messages);
      input(b, LOGIN_DV + "username", "User Name", textValue(LOGIN_DV + "username", "text", typedUser));
      input(b, LOGIN_DV + "password", "Password", textValue(LOGIN_DV + "password", "password", ""));
      button(b, LOGIN_DV + "submit", "Log In");
      b.append("</div></div></div>");
    } else if (commands.isEmpty()) {
      b.append("<div id=\"TabBar\" class=\"gw-TabBarWidget\"><div id=\"").append(LOGOUT).append("\" class=\"gw-LinkWidget\">")
          .append("<div class=\"gw-action--inner\" data-gw-click=\"logout id:").append(LOGOUT).append("\">")
          .append("<div class=\"gw-label\">Log Out</div></div></div></div>");
      Map<String, String> values = values(user);
      screen(b, DESKTOP, messages);
      input(b, DESKTOP_DV + "User", "User", "<div id=\"" + DESKTOP_DV + "User\" class=\"gw-ValueWidget gw-TextValueWidget\">"
          + "<div class=\"gw-vw--value\">" + escape(user) + "</div></div>");
      input(b, NOTE, "Note", textValue(NOTE, "text", values.get(NOTE)));
      StringBuilder select = new StringBuilder("<div id=\"" + PRIORITY + "\" class=\"gw-ValueWidget gw-RangeValueWidget gw-editable\">"
          + "<select name=\"" + PRIORITY + "\">");
      PRIORITIES.forEach((value, label) -> select.append("<option value=\"").append(value).append('"')
          .append(value.equals(values.get(PRIORITY)) ? " selected" : "").append('>').append(label).append("</option>"));
      input(b, PRIORITY, "Priority", select.append("</select></div>").toString());
      button(b, DESKTOP_DV + "Update", "Update");
      b.append("</div></div></div>");
    }
    return b.append("<div id=\"gw-south-panel\"></div></div>").toString();
  }

  /** Opens the center panel, the screen with its location name and messages, and the screen's detail view. */
  private static void screen(StringBuilder b, String page, List<String[]> messages) {
    String screen = page + "-" + page + "Screen";
    b.append("<div id=\"gw-center-panel\"><div id=\"").append(screen).append("\" class=\"gw-ScreenWidget\">")
        .append("<div class=\"gw-location-name\" data-gw-location-name=\"").append(page).append("\"></div>")
        .append("<div id=\"").append(screen).append("-_msgs\" class=\"gw-MessagesWidget\">");
    if (!messages.isEmpty()) {
      b.append("<div class=\"gw-MessagesWidget--group-CURRENT_PAGE\">");
      for (String[] message : messages) {
        b.append("<div class=\"gw-message gw-message--displayable gw-alert-").append(message[0]).append("\">")
            .append(escape(message[1])).append("</div>");
      }
      b.append("</div>");
    }
    b.append("</div><div id=\"").append(screen).append("-").append(page).append("DV\" class=\"gw-DetailViewWidget\">");
  }

  private static void input(StringBuilder b, String id, String label, String valueWidget) {
    b.append("<div id=\"").append(id).append("_Input\" class=\"gw-InputWidget\"><div class=\"gw-label\">")
        .append(escape(label)).append("</div>").append(valueWidget).append("</div>");
  }

  private static String textValue(String id, String type, String value) {
    return "<div id=\"" + id + "\" class=\"gw-ValueWidget gw-TextValueWidget gw-editable\">"
        + "<input type=\"" + type + "\" name=\"" + id + "\" value=\"" + escape(value) + "\"></div>";
  }

  private static void button(StringBuilder b, String id, String label) {
    b.append("<div id=\"").append(id).append("\" class=\"gw-ButtonWidget\">")
        .append("<div class=\"gw-action--inner\" data-gw-click=\"fireEvent id:").append(id).append("\">")
        .append("<div class=\"gw-label\">").append(escape(label)).append("</div></div></div>");
  }

  private static String hidden(String id, String value) {
    return "<input type=\"hidden\" id=\"" + id + "\" name=\"" + id + "\" value=\"" + escape(value) + "\">";
  }

  private static String entryPoint(HttpServletRequest req) {
    String path = req.getServletPath();
    return path.substring(1, path.length() - ".do".length());
  }

  private static String user(HttpSession session) {
    return (String) session.getAttribute("user");
  }

  private static String csrfToken(HttpSession session) {
    String token = (String) session.getAttribute("csrfToken");
    if (token == null) {
      token = UUID.randomUUID().toString();
      session.setAttribute("csrfToken", token);
    }
    return token;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void write(HttpServletResponse resp, String html) throws IOException {
    resp.setContentType("text/html");
    resp.setCharacterEncoding("UTF-8");
    resp.getWriter().write(html);
  }
}
