/*
 * Sends a request body to a URL as an HTTP POST with commons-httpclient and keeps the response
 * text for later reads. A constructor sets the URL and the body, which is either a prepared entity
 * or a stream wrapped with its length. upload() sends one POST and stores the response body only
 * when the status counts as success. getResponseString() and getDeferredStream() read that stored
 * text, so they depend on an earlier successful upload().
 */
package com.ixleria.server.upload.api;

import com.ixleria.io.DeferredInputStream;
import com.ixleria.io.HttpClientFactory;
import com.ixleria.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUploader {

    private static Log log = LogFactory.getLog(FileUploader.class);

    public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;

    protected RequestEntity requestEntity;

    protected String uploadURL;

    protected String responseString;

    /**
     * Milliseconds; written into the client's connection-manager params on each upload, so it must
     * be set before upload() is called.
     */
    protected int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

    
    public FileUploader(String uploadURL, RequestEntity requestEntity) {
    	this.uploadURL = uploadURL;
    	this.requestEntity = requestEntity;
    }
    
    public FileUploader(String uploadURL, InputStream inputStream, long contentLength) {
        this.uploadURL = uploadURL;
        requestEntity = new InputStreamRequestEntity(inputStream, contentLength);
    }

    public void upload() throws UploadException {
        log.debug("upload()");
        String response = null;
        PostMethod postMethod = null;
        int status = -1;
        try {

            HttpClient client = HttpClientFactory.getHttpClient();
            postMethod = new PostMethod(uploadURL);
            postMethod.setRequestEntity(requestEntity);
            client.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
            client.executeMethod(postMethod);

            status = postMethod.getStatusCode();
            log.debug("  - statusCode = " + status);
            log.debug("  - statusText = " + HttpStatus.getStatusText(status));
            // A 302 is treated like a 200 and its body is kept as the response; every other status
            // fails with the code attached.
            if (status == 200 || status == 302) {
                response = convertStreamToString(postMethod.getResponseBodyAsStream());
                log.debug("  - response = " + response);
            }
            else {
                log.error("Upload failed, Status=" + HttpStatus.getStatusText(status));
                throw new UploadException("Upload failed, URL=" + uploadURL + ", Status=" + HttpStatus.getStatusText(status), status);
            }

        }
        catch (UploadException ue) {
            // Rethrown as is so that the failure status is not replaced by the generic error
            // below.
            throw ue;
        }
        catch (Exception ex) {
            log.error("Unknown Error occurred", ex);
            // status is still -1 here when the failure happens before a response code is read.
            throw new UploadException("Unknown Error occurred", ex, status);
        }
        finally{
            if (postMethod != null) {
                // Runs on success and on failure, after the body has already been read into a
                // string.
                postMethod.releaseConnection();
            }
        }

        // Reached only on success, so a failed upload leaves any earlier response in place.
        responseString = response;
    }

    protected String convertStreamToString(InputStream is) throws java.io.IOException {
    	StringBuffer sb = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
	    
		String line = null;
		// readLine drops line endings, so "a\nb" becomes "ab"; the reader uses the platform
		// default charset.
		while ((line = br.readLine()) != null) {
		    sb.append(line);
		}
		
		return sb.toString();
    }
    
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getResponseString() {
        return responseString;
    }
    
    public InputStream getDeferredStream() throws java.net.MalformedURLException {
    	String resStr = getResponseString();
    	InputStream stream = null;
    	
    	// An empty or absent response, for example before any upload, raises NullPointerException
    	// rather than a checked error.
    	if (StringUtils.isEmpty(resStr)) {
    		throw new NullPointerException("The response string is null.");
    	}
    	stream = new DeferredInputStream(resStr, resStr);
    	return stream;
    }
    
    public static void main(String[] args) {
    	String targetURL = "http://localhost/upload";
    	File targetFile = new File("c:/test.doc");
    	
    	// Only exactly two arguments replace both defaults; any other count keeps the built-in URL
    	// and file.
    	if (args.length == 2) {
    		targetURL = args[0];
    		targetFile = new File(args[1]);
    	}
    	
    	try {
    		FileUploader fu = new FileUploader(targetURL, new FileInputStream(targetFile), targetFile.length());
    		fu.upload();
    		System.out.println(fu.getResponseString());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
