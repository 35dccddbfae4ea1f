/*
 * Runs one NetworkRequest on its own thread. run retries performRequest up to five times, and each
 * attempt builds the URL, opens an HttpRequester, fills a form or multipart body for POST, signs
 * it when the request carries a consumer, and executes it in handleResponse. The parsed JSON or
 * XML goes into request.data, and the outcome is posted to engine.handler as a success or failure
 * runnable. A TimeoutTask scheduled for each attempt and cancel() share the timedOut, cancelled,
 * timeoutTimer and requester fields with this thread, and handleResponse checks them so that a
 * timed-out or cancelled request is not reported again.
 */
package com.obrara.mhm.share.engine;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.http.HttpRequester;
import com.obrara.mhm.network.util.IoUtils;
import com.obrara.mhm.share.networkengine.MHNetworkError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;

/**
 * HTTP 연결 Thread
 * 
 */
class NetworkTask extends Thread {
	private final String TAG = "MHNetworkEngine";
	
	final NetworkEngine engine;
	protected MultipartEntity multipartEntity;
	protected List<NameValuePair> params;
	protected HttpRequester requester;
	// 0: GET, 1: POST
	protected int method = 0;
	
	boolean timedOut = false;
	Timer timeoutTimer;
	/**
	 * Passed to the requester as its second timeout; the watchdog timer fires 2000 ms later, at
	 * 52000 ms by default.
	 */
	private int timeoutMs = 50000;
	private boolean cancelled = false;
	NetworkRequest request;
	private ResponseCallback callback;

	public NetworkTask(NetworkEngine p_engine, NetworkRequest p_request, ResponseCallback p_callback) {
		engine = p_engine;
		request = p_request;
		// NetworkRequest.method 1 은 GET, 그 외는 POST
		if(request.method == 1)
			method = 0;
		else
			method = 1;
		
		callback = p_callback;

		// The task registers itself in engine.pendingRequests as soon as it is constructed, before
		// the thread starts.
		engine.pendingRequests.add(this);
	}

	// XML 외부 엔티티를 읽지 않는 reader
	private static SAXReader createXmlReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser가 해당 feature를 지원하지 않는 경우
		}
		// The reader is returned either way, keeping the parser's defaults for any feature it
		// refused.
		return reader;
	}

	/**
	 * Picks the parser by responseType: 2 is parsed as JSON, 3 leaves request.data untouched, and
	 * every other value, 1 and 0 included, is parsed as XML. Any exception from reading or parsing
	 * yields NERR_PARSE_FAIL.
	 */
	private final int parseStream(InputStream stream) {
		try {
			//JSON response 인 경우
			if(request.responseType == 2) {
				String jsonString = IoUtils.readStreamToString(stream);
				JSONObject json = new JSONObject(jsonString);
				
				request.data = json;
			} 
			else if(request.responseType != 3) {
				SAXReader reader = createXmlReader();
				Document document = reader.read(stream);
				request.data = document;
			}

			return MHNetworkError.NERR_SUCCESS;
		} catch (Exception e) {
			Logger.error(TAG, "Json Parser Error : " + e.toString());
			return MHNetworkError.NERR_PARSE_FAIL;
		}
	}
	
	/**
	 * Works like parseStream but on a body already read into a string; here only 1 selects XML, so
	 * a responseType of 0 leaves request.data unchanged.
	 */
	private final int parseBody(String body) {
		try {
			//JSON response 인 경우
			if(request.responseType == 2) {			
				
				JSONObject json = new JSONObject(body);
				request.data = json;
			}
			//XML response인 경우
			else if(request.responseType == 1) {			
				ByteArrayInputStream bis = new ByteArrayInputStream(body.getBytes());
				SAXReader reader = createXmlReader();
				Document document = reader.read(bis);
				request.data = document;
			}
			//기타 response인 경우
			else if(request.responseType == 3) {			
			}

			return MHNetworkError.NERR_SUCCESS;
		} catch (Exception e) {
			Logger.error(TAG, "Json Parser Error : " + e.toString());
			return MHNetworkError.NERR_PARSE_FAIL;
		}
	}

	public ResponseCallback getCallback() {
		return callback;
	}

	/**
	 * Does nothing once cancel has run, so a cancelled request never reaches its callback.
	 * Otherwise the result is posted to engine.handler, where NERR_SUCCESS selects SuccessRunnable
	 * and any other code selects FailureRunnable.
	 */
	protected void dispatchResult(int status) {
		if (cancelled) {
			return;
		}
		
		if (status == MHNetworkError.NERR_SUCCESS) {
			engine.handler.post(new SuccessRunnable(this, status));
		} 
		else {
			engine.handler.post(new FailureRunnable(this, status));
		}
	}

	/**
	 * Builds a new requester on every attempt, with gzip and timeouts of 10000 and timeoutMs, and
	 * copies request.headers onto it. It then resets timedOut for this attempt and starts a fresh
	 * Timer whose TimeoutTask fires at timeoutMs + 2000 ms. Exceptions here are only logged.
	 */
	protected void openConnection(String url) {
		try {
			Logger.debug(TAG, "Url : " + url);
			if (method == 0) {			
				requester = HttpRequester.create("GET", url);
				requester.enableGzip();
				requester.setTimeouts(10000, timeoutMs);
			}
			else {
				requester = HttpRequester.create("POST", url);
				requester.enableGzip();
				requester.setTimeouts(10000, timeoutMs);
			}
			//헤더 설정
			if (!request.headers.isEmpty()) {
				for (Header header : request.headers) {
					requester.addHeader(header);
				}
			}
			
			timedOut = false;
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimeoutTask(this), timeoutMs + 2000);
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
	}

	/**
	 * Http POST 통신 Parameter 설정
	 * @param key
	 * @param value
	 */
	protected void addParam(String key, String value) {
		try {
			StringBody body;

		
			// createEntity must have run for this attempt. Multipart requests get a text/plain
			// UTF-8 part, and the others get a name/value pair in params.
			if (request.hasFile) {
				body = new StringBody(value, "text/plain", Charset.forName("UTF-8"));
				multipartEntity.addPart(key, body);
				return;
			}

			params.add(new BasicNameValuePair(key, value));
		} catch (Exception e) {
			Logger.warn(TAG, "addData failed", e);
		}
	}

	/**
	 * Request를 취소한다.
	 */
	public void cancel() {
		// The flag is set before the requester is shut down, so handleResponse and dispatchResult
		// already see it when the aborted request returns. Errors from shutdown are ignored.
		cancelled = true;
		if (requester != null) {
			
			try {
				requester.shutdown();
			} catch (Exception e) {
				
			}
		}
	}

	protected void addFileParam(String key, String path) {
		if (request.hasFile) {
			try {
				FileBody fileBody = null;

				File file = new File(path);
				fileBody = new FileBody(file, "image/jpg");

				multipartEntity.addPart(key, fileBody);

			} catch (Exception e) {
				Logger.warn(TAG, "addDataImage failed", e);
			}
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Chooses the body container for this attempt: a strict multipart entity when the request has
	 * a file, otherwise an empty form-parameter list.
	 */
	protected void createEntity() {
		if (request.hasFile)
			multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT);
		else
			params = new ArrayList<NameValuePair>();
		
	}

	protected void writeBody() {
		try {
			// The form list takes precedence when both containers exist. It is encoded once into a
			// buffer only for the debug log, and again into the entity the requester sends.
			if(params != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	            entity.writeTo(out);
	            requester.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	            Logger.debug(TAG, out.toString());
			}
			else if(multipartEntity != null) {
				requester.setEntity(multipartEntity);
			}

		} catch (Exception e) {
			Logger.warn(TAG, "closeOutputStream failed", e);
		}
	}

	protected InputStream getResponseStream() {
		if (requester != null)
			try {
				return requester.getResponseStream();
			} catch (Exception e) {
				Logger.error(TAG, e.toString());
			}

		return null;
	}

	/**
	 * executeRequest blocks until the server answers. If the watchdog fired in the meantime the
	 * code becomes 408; otherwise the timer is cancelled so it cannot fire later. With no
	 * requester the result is 503.
	 */
	protected int getStatusCode() throws IOException {
		int statusCode = 0;
		
		if (requester != null) {
			statusCode = requester.executeRequest();

			if (timedOut) {
				statusCode = HttpStatus.SC_REQUEST_TIMEOUT;
			} else {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		} 
		else {
			statusCode = HttpStatus.SC_SERVICE_UNAVAILABLE;
		}

		return statusCode;
	}

	/**
	 * Returns true when the attempt is over, whether a result was dispatched or the request was
	 * cancelled or timed out. It returns false to ask executeWithRetry for another try, which
	 * happens only for status -1 or for an IOException other than a socket timeout.
	 */
	protected final boolean handleResponse() {
		boolean finished = true;

		try {
			if (!cancelled) {
				int statusCode = getStatusCode();
				
				// A watchdog timeout has already dispatched NERR_TIME_OUT, and a cancelled request
				// needs no result, so nothing more is reported.
				if (cancelled || timedOut) {
					return true;
				}
				
				if (statusCode == -1) {
					return false;
				}
				else if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
					InputStream is = getResponseStream();
					String encodedText = null;
					if (is == null) {
						dispatchResult(MHNetworkError.NERR_HOST_FAIL);
					} 
					else  {
						// Multipart responses are read fully into text first, so the parse below
						// works on that string instead of the stream.
						if (request.multipart) {
							encodedText = IoUtils.readStreamToString(is);
							if(request.encrypted)
							{
								// Writes to log.txt in the temp directory, replacing its previous
								// contents because the stream is opened without append.
								File logFile = new File(System.getProperty("java.io.tmpdir"), "log.txt");
								if (!logFile.exists())
								{
									logFile.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(logFile);
								fos.write(encodedText.getBytes());
								fos.close();
							}
							else
							{
								Logger.debug(TAG, encodedText);
							}
						}						
						
						int status = encodedText == null ? parseStream(is) : parseBody(encodedText);
						dispatchResult(status);
					}
				}
				else if(statusCode == HttpStatus.SC_UNAUTHORIZED) {
					Logger.error(TAG, "HttpStatus Error Code: " + statusCode);							
					
					//error message 출력
					InputStream errMsgStream = getResponseStream();
					if(errMsgStream != null) {
						String message = IoUtils.readStreamToString(errMsgStream);
						
						try {
							JSONObject json = new JSONObject(message);
							Logger.info(TAG, json.toString());
						} catch (Exception e) {
							Logger.info(TAG, message);
						}
						
						Logger.error(TAG, "Error Message : " + message);
					}
					
					dispatchResult(MHNetworkError.NERR_AUTH_FAIL);
				}
				else if(statusCode == HttpStatus.SC_BAD_REQUEST) {
					Logger.error(TAG, "HttpStatus Error Code: " + statusCode);
					
					//error message 출력
					InputStream is = getResponseStream();
					if(is != null) {
						String message = IoUtils.readStreamToString(is);
						Logger.info(TAG, message);
						Logger.error(TAG, "Error Message : " + message);
					}
					
					dispatchResult(MHNetworkError.NERR_BAD_REQUEST);
				}
				else {
					Logger.error(TAG, "HttpStatus Error Code: " + statusCode + " " + requester.getReasonPhrase() );
					
					//error message 출력
					InputStream is = getResponseStream();
					if(is != null)
						Logger.error(TAG, "Error Message : " + IoUtils.readStreamToString(is));
					
					dispatchResult(MHNetworkError.NERR_REQUEST_FAIL);
				}
			}
		} catch (SocketTimeoutException e) {
			// This catch must stay before the IOException one, because SocketTimeoutException is a
			// subclass of it. A socket timeout is reported as NERR_TIME_OUT and is never retried.
			Logger.error(TAG, "Timeout Exception!! : " + e.toString());

			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}

			if (!timedOut && !cancelled) {
				dispatchResult(MHNetworkError.NERR_TIME_OUT);
			}
		} catch (IOException e) {
			// Other I/O failures leave finished false so the attempt is retried, unless the
			// watchdog or a cancel has already ended it.
			Logger.error(TAG, "IOException!! : " + e.toString());
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}

			if (timedOut || cancelled) {

			} else {
				finished = false;
			}
		} catch (Exception e) {
			// Any other failure ends the request with NERR_REQUEST_FAIL, again skipped when the
			// request has timed out or been cancelled.
			Logger.error(TAG, "Exception!! : " + e.toString());
			
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			
			if(timedOut || cancelled) {
				
			}
			else {
				dispatchResult(MHNetworkError.NERR_REQUEST_FAIL);
			}
		}

		return finished;
	}

	protected void executeWithRetry() {
		// Example: five attempts that each return false, such as five IOExceptions, end in a
		// single NERR_REQUEST_FAIL. The first true return stops the loop without any further
		// dispatch here.
		for (int tryCount = 0; tryCount < 5; ++tryCount) {
			if (performRequest()) {
				return;
			}
		}

		dispatchResult(MHNetworkError.NERR_REQUEST_FAIL);
	}

	protected boolean performRequest() {
		String url = request.url;
		Logger.info(TAG, "START-HTTP : " + url);

		if (method == 0){
			
			// GET requests carry their parameters in a query string built from request.body; the
			// params list is used only for POST.
			url = url + "?" + request.body.toString();			
		}
		
		openConnection(url);

		if (method == 1) {
			createEntity();

			for (RequestParam param : request.params) {
				// Plain params become form or text fields. Explicit-string params are sent only
				// when secure, and their value is then used as a file path.
				if (!(param.isExplicitString())) {
					addParam(param.getName(), param.getValueAsString());
				}
				else {
					if (param.isSecure()) {
						addFileParam(param.getName(), param.getValueAsString());
					}
				}
			}

			writeBody();
		}

		// Signing happens after the entity is set and before the request executes. A signing
		// failure is logged and the request is sent unsigned.
		if (request.consumer != null) {
			try {
				request.consumer.sign(requester.getRequest());
			} catch (Exception e) {
				Logger.warn(TAG, "OAuthConsumer sign failed", e);
			}
		}

		return handleResponse();
	}

	@Override
	public void run() {
		executeWithRetry();
	}
}
