package shoshone.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import net.util.Proxy;

import util.exception.CancelException;

/**
 * HTTP GET client. Each request goes to the current URL; afterwards the URL is the one the answer
 * came from (after redirects), and the body is read as a string or saved to a file.
 */
public class ShoshoneClient {

	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)");
	private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)");

	private String url;
	private Proxy proxy;
	private boolean gzipEnabled, autoReferer, followRedirects;
	private String referer;
	private Map<String, String> requestProperties = new LinkedHashMap<>();

	private HttpURLConnection conn;
	private InputStream in;
	private String response, contentType;
	private int responseCode;
	private volatile long transferedBytes;
	private volatile boolean cancelled;

	public ShoshoneClient(String url, boolean gzipEnabled) {
		this.url = url;
		this.gzipEnabled = gzipEnabled;
	}

	public ShoshoneClient(String url, Proxy proxy) {
		this(url, true);
		this.proxy = proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Sends the URL of the previous request as referer with each later one.
	 */
	public void setAutoReferer() {
		autoReferer = true;
	}

	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	public void setGzipEnabled(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
	}

	public void addRequestProperty(String key, String value) {
		requestProperties.put(key, value);
	}

	/**
	 * Sends the request and reads the body for {@link #getResponse()}.
	 */
	public void applyGetRequest() throws IOException, CancelException {
		applyGetRequest(true);
	}

	/**
	 * Sends the request; without readBody the body is left for {@link #readResponseAndSave(Path)}.
	 * A 404 ends in FileNotFoundException.
	 */
	public void applyGetRequest(boolean readBody) throws IOException, CancelException {
		closeConnection();
		cancelled = false;
		transferedBytes = 0;
		response = null;
		URL u = new URL(url);
		if (proxy != null && proxy.isEnabled()) {
			conn = (HttpURLConnection) u.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(proxy.getHost(), proxy.getPort())));
		} else {
			conn = (HttpURLConnection) u.openConnection();
		}
		conn.setInstanceFollowRedirects(followRedirects);
		if (gzipEnabled) {
			conn.setRequestProperty("Accept-Encoding", "gzip");
		}
		if (autoReferer && referer != null) {
			conn.setRequestProperty("Referer", referer);
		}
		for (Map.Entry<String, String> p : requestProperties.entrySet()) {
			conn.setRequestProperty(p.getKey(), p.getValue());
		}
		responseCode = conn.getResponseCode();
		contentType = conn.getContentType();
		referer = url;
		url = conn.getURL().toString();
		in = conn.getInputStream();
		if ("gzip".equals(conn.getContentEncoding())) {
			in = new GZIPInputStream(in);
		}
		if (readBody) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(out);
			Matcher m = CHARSET.matcher(contentType == null ? "" : contentType);
			response = out.toString(m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
		}
	}

	public void readResponseAndSave(Path file) throws IOException, CancelException {
		try (OutputStream out = Files.newOutputStream(file)) {
			copy(out);
		}
	}

	private void copy(OutputStream out) throws IOException, CancelException {
		byte[] buf = new byte[8192];
		try (InputStream i = in) {
			for (int n = i.read(buf); n > -1; n = i.read(buf)) {
				if (cancelled) {
					throw new CancelException();
				}
				out.write(buf, 0, n);
				transferedBytes += n;
			}
		}
		if (cancelled) {
			throw new CancelException();
		}
	}

	public String getResponse() {
		return response;
	}

	/**
	 * @return the length the server gave, -1 when it gave none
	 */
	public long getContentLength() {
		return conn.getContentLengthLong();
	}

	/**
	 * The name from the Content-Disposition header, else the last part of the URL's path, else
	 * "index.html".
	 */
	public String getFilename() {
		String cd = conn.getHeaderField("Content-Disposition");
		Matcher m = FILENAME.matcher(cd == null ? "" : cd);
		if (m.find()) {
			return m.group(1).trim();
		}
		String path = conn.getURL().getPath();
		String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
		return name.isEmpty() ? "index.html" : name;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getFullContentType() {
		return contentType;
	}

	public long getTransferedBytes() {
		return transferedBytes;
	}

	/**
	 * Ends a running read with a CancelException when its next bytes arrive.
	 */
	public void cancel() {
		cancelled = true;
	}

	public void closeConnection() {
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}
}
