/*
 * Collects what code under test writes into an HttpServletResponse: headers and cookies go into
 * concurrent maps keyed by name, and content type, length, encoding and status into fields, with
 * status starting at 200. Bytes go through the inner ServletOutputStream to the stream given by
 * setOutputStream, or to System.out when none is set. getOutputStream and getWriter each set a
 * flag that blocks the other. sendRedirect clears the headers, content fields, stream and both
 * flags before recording a 302 with a Location header, while buffer, reset and sendError
 * operations throw UnsupportedOperationException.
 */
package com.elnovio.pl.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class GWTestHttpServletResponse implements HttpServletResponse {
    /**
     * These lowercase names are compared ignoring case in addHeader, which routes those two
     * headers to fields instead of the header map.
     */
    public static final String CONTENT_TYPE="content-type";
    public static final String CONTENT_LENGTH="content-length";
    private int _status = 200 ;
    private Locale _locale;
    private boolean _committed;
    private int _contentLength;
    private String _contentType = null;
    private String _characterEncoding;
    private OutputStream _outputStream;
    private boolean _getWriterInvoked;
    private boolean _getOutputStreamInvoked;


    private String _unsupportedOperationMsg =
            "%s operation is not supported. Override the implementation in " +
            "HttpServletResponseMock or in subclass class.";
    protected Map<String, String> _headers = new ConcurrentHashMap<>();
    protected Map<String, Cookie> _cookies = new ConcurrentHashMap<>();

    @Override
    public void addCookie(Cookie cookie) {
        // Cookies are keyed by name, so adding a second cookie with the same name replaces the
        // first; a null cookie throws NullPointerException.
        _cookies.put(cookie.getName(), cookie);
    }

    public Cookie getCookie(String name) {
        if (Objects.isNull(name)) return null;

        return _cookies.get(name);
    }

    @Override
    public boolean containsHeader(String name) {
        return _headers.containsKey(name);
    }

    @Override
    public String encodeURL(String url) {
        return url;
    }

    @Override
    public String encodeRedirectURL(String url) {
        return url;
    }

    /** @deprecated  */
    @Override
    public String encodeUrl(String url) {
        return url;
    }

    /** @deprecated  */
    @Override
    public String encodeRedirectUrl(String url) {
        return url;
    }

    @Override
    public void setDateHeader(String name, long date) {
        addDateHeader(name, date);
    }

    @Override
    public void addDateHeader(String name, long date) {
        // A fresh SimpleDateFormat per call uses the JVM's default locale and time zone, and the
        // map keeps one value per name, so adding a date header replaces any earlier value.
        _headers.put(name, new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z").format(new Date(date)));
    }

    @Override
    public void setHeader(String name, String value) {
        // Set and add both end in a single map put, so either one replaces an earlier value for
        // that name.
        addHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {

        if (Objects.nonNull(name)) {
            // addHeader sends Content-Type and Content-Length, in any case, to their fields and
            // keeps them out of the map; a length that isn't an integer, or null, throws
            // NumberFormatException. Other null values are stored as "", and a null name is
            // ignored.
            if (name.equalsIgnoreCase(CONTENT_TYPE)) {
                setContentType(value);
            } else if (name.equalsIgnoreCase(CONTENT_LENGTH)) {
                setContentLength(Integer.parseInt(value));
            } else {
                _headers.put(name, value ==null ? "" : value);
            }
        }

    }

    @Override
    public void setIntHeader(String name, int value) {
        addHeader(name, String.valueOf(value));
    }

    @Override
    public void addIntHeader(String name, int value) {
        setIntHeader(name, value);
    }

    @Override
    public void setStatus(int status) {
        _status =status;
    }

    /** @deprecated  */
    @Override
    public void setStatus(int status, String sm) {
        _status = status;
    }

    @Override
    public int getStatus() {
        return _status;
    }

    @Override
    public String getHeader(String name) {

        if (Objects.isNull(name)) {
            return null;
        }

        return _headers.get(name);
    }

    @Override
    public Collection<String> getHeaders(String name) {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getHeaders"));
    }

    @Override
    public Collection<String> getHeaderNames() {
        // The live key set is returned, so it reflects later header changes.
        return _headers.keySet();
    }

    @Override
    public String getCharacterEncoding() {
        return _characterEncoding;
    }

    @Override
    public String getContentType() {
        return _contentType;
    }

    public int getContentLength() {
        return _contentLength;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {

        // The two output methods exclude each other by flags: once getWriter has run, this throws
        // IllegalStateException. Repeated getOutputStream calls are allowed, and each wraps the
        // target in a new stream.
        if (_getWriterInvoked) {
            throw new IllegalStateException("getWriter already invoked");
        }

        ServletOutputStream servletOutputStream;
        if (Objects.nonNull(_outputStream)) {
            servletOutputStream = new GWTestServletOutputStream(_outputStream);
        } else {
            servletOutputStream = new GWTestServletOutputStream();
        }

        _getOutputStreamInvoked = true;
        return servletOutputStream;
    }
    @Override
    public PrintWriter getWriter() throws IOException {
        if (_getOutputStreamInvoked) {
            throw new IllegalStateException("getOutputStream already invoked");
        }
        _getWriterInvoked = true;
        // The writer writes to the same place as the output stream.
        String encoding = Objects.isNull(_characterEncoding) ? "ISO-8859-1" : _characterEncoding;
        // The encoding defaults to ISO-8859-1 and the target to System.out; the PrintWriter does
        // not flush on its own, so text reaches the target only after flush or close.
        OutputStream target = Objects.nonNull(_outputStream) ? _outputStream : System.out;
        return new PrintWriter(new OutputStreamWriter(new GWTestServletOutputStream(target), encoding));
    }

    @Override
    public void setCharacterEncoding(String characterEncoding) {
        _characterEncoding = characterEncoding;
    }

    @Override
    public void setContentLength(int contentLength) {
        _contentLength = contentLength;
    }

    /**
     * The length is ignored, so getContentLength keeps its previous value.
     */
    @Override
    public void setContentLengthLong(long len) {

    }

    @Override
    public void setContentType(String contentType) {
        _contentType = contentType;
    }

    @Override
    public void setBufferSize(int size) {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "setBufferSize"));
    }

    @Override
    public int getBufferSize() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "getBufferSize"));
    }

    @Override
    public void flushBuffer() throws IOException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "flushBuffer"));
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "reset"));
    }

    @Override
    public void resetBuffer() {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "resetBuffer"));
    }


    @Override
    public void setLocale(Locale locale) {
        _locale = locale;
    }

    @Override
    public Locale getLocale() {

        if (Objects.isNull(_locale)) {
            return Locale.US;
        }
        return _locale;
    }

    public void sendRedirect(String location) throws IOException {

        // Clearing both flags lets either output method be called again after the redirect. The
        // header map is replaced, so earlier headers are dropped, while cookies, locale, character
        // encoding and the committed flag stay.
        _getWriterInvoked = false;
        _getOutputStreamInvoked = false;
        _headers = new ConcurrentHashMap<>();
        _contentLength = -1;
        _contentType = null;
        _outputStream = null;
        // SC_MOVED_TEMPORARILY is status 302; Location then goes through addHeader into the fresh
        // map.
        setStatus(SC_MOVED_TEMPORARILY);
        setHeader("Location", location);
    }

    @Override
    public void sendError(int sc, String msg) throws IOException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "sendError"));
    }
    @Override
    public void sendError(int sc) throws IOException {
        throw new UnsupportedOperationException(String.format(_unsupportedOperationMsg,
                "sendError"));

    }

    @Override
    public boolean isCommitted() {
        return _committed;
    }

    /**
     * Only this setter changes the committed flag; writing output or redirecting leaves it
     * unchanged.
     */
    public void setCommitted(boolean committed) {
        _committed = committed;
    }

    public void setOutputStream(OutputStream outputStream) {
        _outputStream = outputStream;
    }

    /**
     * Forwards each byte to its wrapped stream; the no-argument constructor targets System.out.
     */
    class GWTestServletOutputStream extends ServletOutputStream {

        private OutputStream _outputStream;

        public GWTestServletOutputStream() {
            _outputStream = System.out;
        }

        public GWTestServletOutputStream(OutputStream outputStream) {
            _outputStream = outputStream;
        }

        @Override
        public void write(int b) throws IOException {
            _outputStream.write(b);
        }

        @Override
        public boolean isReady() {
            // A blocking stream is always ready.
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {

        }

    }
}
