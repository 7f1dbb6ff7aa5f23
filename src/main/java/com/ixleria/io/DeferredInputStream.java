/*
 * Wraps an InputStream that is opened from a URL only when first needed, so an instance can be
 * built, passed around or serialized without touching the stream source. getInputStream opens and
 * caches the stream, trying localUrl before externalUrl, and every read, skip, mark, reset and
 * available call goes through it. Only externalUrl is serialized, so a deserialized copy reopens
 * from that URL on first use.
 */
package com.ixleria.io;

import com.ixleria.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeferredInputStream extends InputStream implements Serializable {

	private static Log log = LogFactory.getLog(DeferredInputStream.class);
	
	private static final long serialVersionUID = 946756857856785L;

	/**
	 * Cached once opened; being transient, it is null after deserialization, and getInputStream
	 * then reopens it.
	 */
	protected transient InputStream inputStream;
	
	protected String externalUrl;
	
	/**
	 * Transient, so a deserialized instance keeps only externalUrl and opens the stream from
	 * there.
	 */
	protected transient String localUrl;
	
	public DeferredInputStream() {
	}

	/**
	 * Constructor taking a local URL and an external URL.
	 */
	public DeferredInputStream(String localUrl, String externalUrl) {
		this.localUrl = localUrl;
		this.externalUrl = externalUrl;
	}
	
	/**
	 * A stream given here is returned as is by getInputStream, and neither URL is consulted while
	 * it is non-null.
	 */
	public DeferredInputStream(InputStream in, String externalUrl) {
		inputStream = in;
		this.externalUrl = externalUrl;
		
	}
	
	public DeferredInputStream(String localUrl) {
		this.localUrl = localUrl;
	}
	
	/**
	 * Has no effect once the stream has been opened, because getInputStream returns the cached
	 * stream.
	 */
	public void setLocalUrl(String localUrl){
		this.localUrl = localUrl;
	}
	
	public void setExternalUrl(String externalUrl){
		this.externalUrl = externalUrl;
	}
	
	protected InputStream getInputStream() throws IOException {
		if(log.isTraceEnabled())
			log.trace("getInputStream()");
		if (inputStream == null) {
			// localUrl wins when both URLs are set. If opening it throws, the exception propagates
			// and externalUrl is never tried.
			if(!StringUtils.isEmpty(localUrl))
				inputStream = getURLStream(localUrl);
			else if(!StringUtils.isEmpty(externalUrl))
				inputStream = getURLStream(externalUrl);
			else
				throw new IOException("URL is null, you must set a URL into this input stream.");
		}
		return inputStream;
	}
	
	protected InputStream getURLStream(String url) throws IOException{
		if(log.isTraceEnabled())
			log.trace("getURLStream("+ url + ")");
		// A string that is not a valid URL fails here with MalformedURLException, which is an
		// IOException subclass.
		return new URL(url).openStream();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int available() throws IOException {
		// Even available() opens the stream if it is not yet open.
		return getInputStream().available();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		// closing the inner stream if it has been initialized
		if (inputStream != null)
			inputStream.close();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void mark(int readlimit) {
		// mark's signature allows no IOException, so a failure to open the stream is rethrown as
		// an unchecked exception.
		try {
			getInputStream().mark(readlimit);
		} catch (IOException e) {
			log.error("Error trying to mark the current position in the stream", e);
			throw new RuntimeException("Error trying to mark the current position in the stream", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean markSupported() {
		try {
			return getInputStream().markSupported();
		} catch (IOException e) {
			log.error("Error trying to see if mark is supported.", e);
			throw new RuntimeException("Error trying to see if mark is supported.", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return getInputStream().read(b, off, len);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(byte[] b) throws IOException {
		return getInputStream().read(b);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void reset() throws IOException {
		getInputStream().reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long skip(long n) throws IOException {
		return getInputStream().skip(n);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read() throws IOException {
		return getInputStream().read();
	}

	/**
	 * @return Returns the externalUrl.
	 */
	 public String getExternalUrl() {
		return externalUrl;
	}

	/**
	 * @return Returns the localUrl.
	 */
	public String getLocalUrl() {
		return localUrl;
	}
	 
}
