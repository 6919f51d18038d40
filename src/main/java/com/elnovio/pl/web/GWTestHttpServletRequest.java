/*
 * Stands in for a servlet container's request in tests: setters fill private fields and three
 * concurrent maps for parameters, attributes and headers, and the HttpServletRequest getters read
 * them back. setRequestURL parses one full URL and fills scheme, server name, query, URI, the URL
 * without query and the port in a single call. getSession creates a SmokeTestSessionMock on first
 * use unless one was set. Several getters give fixed answers, such as no remote user, no roles and
 * no async support, and a set of less common operations throws UnsupportedOperationException
 * naming the method.
 */
package com.elnovio.pl.web;

import com.elnovio.pl.web.internaltools.smoketest.SmokeTestSessionMock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

public class GWTestHttpServletRequest implements HttpServletRequest {
    private String _authType;
    private String _characterEncoding;
    /**
     * The context path starts empty rather than null, and getContextPath returns that until
     * setContextPath changes it.
     */
    private String _contextPath = "";
    private String _contentType;
    private String _localAddr;
    private String _localName;
    private String _method;
    private String _pathInfo;
    /**
     * Protocol starts as HTTP/1.1 and has no setter, so getProtocol always returns it.
     */
    private String _protocol = "HTTP/1.1";
    private String _queryString;
    private String _remoteAddr;
    private String _remoteHost;
    private String _requestURI;
    private String _requestURL;
    /**
     * Scheme starts as http; isSecure and the default port chosen in setRequestURL both read it.
     */
    private String _scheme = "http";
    private String _serverName;
    private String _servletPath;
    private String _sessionId;
    private int _port;
    private int _localPort;
    private int _remotePort;
    private Locale _locale;
    private Principal _principal;
    /**
     * String.format fills the %s with the method name each unsupported operation passes.
     */
    private String _unsupportedOperationMsg =
            "%s operation is not supported. Override the implementation in " +
            "HttpServletRequestMock or in subclass class.";
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, which is why
     * several getters check the name for null first; setHeader, setAttribute, removeAttribute and
     * setParameterValue pass their arguments straight in.
     */
    protected Map<String, String[]> _parameters = new ConcurrentHashMap<>();
    protected Map<String, Object> _attributes = new ConcurrentHashMap<>();
    protected Map<String, String> _headers = new ConcurrentHashMap<>();
    private ServletContext _servletContext;
    private HttpSession _httpSession;
    private ServletConfig _servletConfig;


    @Override
    public String getAuthType() {
        return _authType;
    }

    @Override
    public int getIntHeader(String name) throws ClassCastException {
        String header = _headers.get(name);
        if (Objects.nonNull(header)) {
            return Integer.parseInt(header.trim());
        }
        return -1;
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getHeaders"));
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.enumeration(_headers.keySet());
    }

    @Override
    public String getMethod() {
        // An unset method reads as POST, and setMethod(null) restores that default.
        return Objects.isNull(_method) ? "POST" : _method;
    }

    @Override
    public String getPathInfo() {
        return _pathInfo;
    }

    @Override
    public String getContextPath() {
        return _contextPath;
    }

    @Override
    public String getQueryString() {
        return _queryString;
    }

    @Override
    public String getRemoteUser() {
        return null;
    }

    @Override
    public boolean isUserInRole(String role) {
        return false;
    }

    @Override
    public Principal getUserPrincipal() {
        return _principal;
    }

    @Override
    public String getRequestURI() {
        return _requestURI;
    }

    @Override
    public StringBuffer getRequestURL() {
        // Each call wraps the stored URL in a new StringBuffer, so appending to the result leaves
        // the request unchanged; if setRequestURL has not run, the stored URL is null and the
        // StringBuffer constructor throws NullPointerException.
        return new StringBuffer(_requestURL);
    }

    @Override
    public String getServletPath() {
        return _servletPath;
    }

    @Override
    public HttpSession getSession(boolean create) {

        // A session is created only when none exists and create is true; getSession(false) returns
        // null until getSession(true), getSession() or setHttpSession supplies one, and later
        // calls return that same session.
        if (Objects.isNull(_httpSession) && create) {
            _httpSession = new SmokeTestSessionMock();
        }

        return _httpSession;
    }

    @Override
    public HttpSession getSession() {
        return getSession(true);
    }

    @Override
    public String changeSessionId() {
        return null;
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromUrl() {
        return false;
    }

    @Override
    public String getCharacterEncoding() {
        return _characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        // The encoding is stored without checking, so the declared UnsupportedEncodingException is
        // not thrown here.
        _characterEncoding = encoding;
    }

    @Override
    public int getContentLength() {
        // Content length is always reported as unknown, -1, whatever the parameters or content
        // type.
        return -1;
    }

    @Override
    public long getContentLengthLong() {
        return -1L;
    }

    @Override
    public String getContentType() {
        return _contentType;
    }

    public void addParameter(String name, String... value) {

        // A null name or a null varargs array is ignored; otherwise the array replaces any earlier
        // values for that name, so calling twice keeps only the second call's values.
        if (name != null && value != null) {
            _parameters.put(name, value);
        }
    }

    @Override
    public String getParameter(String name) {

        // The null check comes first because ConcurrentHashMap.get(null) throws
        // NullPointerException.
        if (Objects.isNull(name)) {
            return null;
        }

        Object value = _parameters.get(name);

        if (Objects.isNull(value)) {
            return null;
        } else {
            // Stored values are String arrays, so the first element is returned: values {"a", "b"}
            // give "a".
            return value.getClass().isArray() ? ((String[])value)[0] : (String)value;
        }
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(_parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {

        if (Objects.isNull(name)) {
            return null;
        }

        Object value = _parameters.get(name);

        if (Objects.isNull(value)) {
            return null;
        }

        // The stored array itself is returned, not a copy, so changing its elements changes what
        // later calls see.
        return value.getClass().isArray() ? (String[]) value : new String[] {(String) value};
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // The live backing map is returned, so puts and removes through it change the request's
        // parameters.
        return _parameters;
    }
    @Override
    public String getProtocol() {
        return _protocol;
    }

    @Override
    public String getScheme() {
        return _scheme;
    }

    @Override
    public String getServerName() {
        return _serverName;
    }

    @Override
    public int getServerPort() {
        return _port;
    }

    @Override
    public String getRemoteAddr() {
        return _remoteAddr;
    }

    @Override
    public String getRemoteHost() {
        return _remoteHost;
    }

    @Override
    public Locale getLocale() {
        // An unset locale reads as US.
        return _locale == null ? Locale.US : _locale;
    }

    @Override
    public Enumeration<Locale> getLocales() {
        // The enumeration holds exactly one locale, the same one getLocale returns, so an unset
        // locale yields just US.
        return Collections.enumeration(Collections.singleton(getLocale()));
    }

    @Override
    public boolean isSecure() {
        // The check ignores case, so "https" and "HTTPS" count as secure, while null or "http" do
        // not.
        return _scheme!=null && _scheme.equalsIgnoreCase("HTTPS");
    }

    @Override
    public int getRemotePort() {
        return _remotePort;
    }

    @Override
    public String getLocalName() {
        return _localName;
    }

    @Override
    public String getLocalAddr() {
        return _localAddr;
    }

    @Override
    public int getLocalPort() {
        return _localPort;
    }

    @Override
    public Object getAttribute(String name) {

        if (Objects.isNull(name)) {
            return null;
        }

        return _attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(_attributes.keySet());
    }

    @Override
    public void removeAttribute(String name) {
        // Unlike getAttribute, a null name is not checked here, so the map throws
        // NullPointerException.
        _attributes.remove(name);
    }


    @Override
    public ServletContext getServletContext() {
        return _servletContext;
    }

    @Override
    public boolean isAsyncStarted() {
        return false;
    }

    @Override
    public boolean isAsyncSupported() {
        return false;
    }

    @Override
    public String getHeader(String name) {
        if (Objects.isNull(name)) {
            return null;
        }

        return _headers.get(name);
    }

    @Override
    public String getRequestedSessionId() {
        return _sessionId;
    }

    @Override
    public void setAttribute(String name, Object o) {
        // A null name or a null value makes the map throw NullPointerException.
        _attributes.put(name, o);
    }

    public void setHeader(String key, String value) {
        _headers.put(key, value);
    }

    /**
     * Parses a full URL once and fills scheme, server name, query string, request URI, the stored
     * URL and the server port from it. For scheme https, host h, no port, path /a and query q=1,
     * the results are scheme https, server name h, query q=1, URI /a, the stored URL cut before
     * the '?', and port 443.
     */
    public void setRequestURL (String requestURL) {

        try {
            // The URL constructor runs before any setter, so a malformed string leaves every field
            // unchanged.
            URL url = new URL(requestURL);
            setScheme(url.getProtocol());
            setServerName(url.getHost());
            // URL.getQuery returns null when there is no '?', which clears any earlier query
            // string.
            setQueryString(url.getQuery());
            setRequestURI(url.getPath());

            // Everything from the last '?' on is dropped for the stored URL; without a '?' the
            // whole string is kept.
            int queryIndex = requestURL.lastIndexOf("?");

            if (queryIndex < 0) {
                queryIndex = requestURL.length();
            }

            _requestURL = requestURL.substring(0,queryIndex); // No query string

            // The scheme was set above before this check because isSecure reads it to pick 443 or
            // 80 when the URL names no port; an explicit port such as 8443 is used as is.
            if (url.getPort() != -1) {
                setServerPort(url.getPort());
            } else {
                // Request URL does not contain port
                if (isSecure()) {
                    setServerPort(443); // Default HTTPS port
                } else {
                    setServerPort(80); // Default HTTP port
                }
            }
        } catch (MalformedURLException e) {
            // The checked MalformedURLException is wrapped so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
    @Override
    public String getRealPath(String path) {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getRealPath"));
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getRequestDispatcher"));
    }

    @Override
    public AsyncContext getAsyncContext() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getAsyncContext"));
    }

    @Override
    public AsyncContext startAsync() throws IllegalStateException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "startAsync"));
    }

    @Override
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
            throws IllegalStateException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "startAsync"));
    }

    @Override
    public DispatcherType getDispatcherType() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getDispatcherType"));
    }

    @Override
    public boolean authenticate(HttpServletResponse response) throws IOException,
            ServletException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "authenticate"));
    }

    @Override
    public void login(String username, String password) throws ServletException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "login"));
    }

    @Override
    public void logout() throws ServletException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "logout"));
    }

    @Override
    public Collection<Part> getParts() throws IOException, ServletException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getParts"));
    }
    @Override
    public Part getPart(String name) throws IOException, ServletException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getPart"));
    }
    @Override
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException,
            ServletException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "upgrade"));
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getInputStream"));
    }

    @Override
    public Cookie[] getCookies() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getCookies"));
    }

    @Override
    public long getDateHeader(String name) {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getDateHeader"));
    }

    @Override
    public BufferedReader getReader() throws IOException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getReader"));
    }

    @Override
    public String getPathTranslated() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getPathTranslated"));
    }

    /**
     * Unlike addParameter, nulls are not filtered here, so a null name or values array makes the
     * map throw NullPointerException.
     */
    public void setParameterValue(String name, String...values) {
        _parameters.put(name, values);
    }
    /**
     * This and setPrincipal both write the same field that getUserPrincipal reads.
     */
    public void setUserPrincipal(Principal principal) {
        _principal = principal;
    }

    public void setScheme(String scheme) {
        _scheme = scheme;
    }
    public void setRequestURI(String requestURI) {
        _requestURI = requestURI;
    }

    public void setContextPath(String contextPath) {
        _contextPath = contextPath;
    }


    public void setServletPath(String servletPath) {
        _servletPath = servletPath;
    }
    public void setPathInfo(String pathInfo) {
        _pathInfo = pathInfo;
    }

    public void setQueryString(String queryString) {
        _queryString = queryString;
    }

    public void setMethod(String methodType) {
        _method = methodType;
    }
    public void setContentType(String contentType) {
        _contentType = contentType;
    }


    public void setLocale(Locale locale) {
        _locale=locale;
    }

    public void setPrincipal(Principal principal) {
        _principal = principal;
    }

    public void setServerName(String serverName) {
        _serverName = serverName;
    }

    public void setServerPort(int port) {
        _port = port;
    }

    public void setRemotePort(int remotePort) {
        _remotePort = remotePort;
    }

    public void setLocalPort(int localPort) {
        _localPort = localPort;
    }

    public void setLocalAddr(String localAddr) {
        _localAddr = localAddr;
    }

    public void setLocalName(String localName) {
        _localName = localName;
    }

    public ServletConfig getServletConfig() {
        return _servletConfig;
    }

    public void setServletConfig(ServletConfig servletConfig) {
        _servletConfig = servletConfig;
    }

    /**
     * A session set here is returned by getSession without creating one; setting null lets the
     * next getSession(true) create a fresh SmokeTestSessionMock.
     */
    public void setHttpSession(HttpSession httpSession) {
        _httpSession = httpSession;
    }

    public void setServletContext(ServletContext servletContext) {
        _servletContext = servletContext;
    }

    public void setAuthType(String authType) {
        _authType = authType;
    }

    public void setRemoteAddr(String remorteAddr) {
        _remoteAddr = remorteAddr;
    }

    /**
     * The id is only echoed by getRequestedSessionId; isRequestedSessionIdValid stays false
     * regardless.
     */
    public void setRequestedSessionId(String sessionId) {
        _sessionId = sessionId;
    }

}
