/*
 * A subclass builds one request in doRequest using createRequest and the multipart helpers, then
 * sends it through performRequest. run calls doRequest up to three times and reports a host
 * failure if no attempt succeeds. On a success status, the reply's top-level JSON fields are
 * streamed to the parser one by one; on an error status, its ErrorCode is read. Either outcome is
 * posted to RequestManager's handler unless the thread was cancelled. A TimeoutTask timer is
 * scheduled with each request, and performRequest posts nothing once timedOut or canceled is set.
 */
package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.network.NetworkError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 서버 요청 Thread: 요청을 만들고 보낸 뒤 JSON 응답의 최상위 항목을 하나씩 parser 에 넘긴다.
 * 성공이면 completeState, 실패면 failState 와 오류 코드로 알린다.
 */
public abstract class RequestThread extends Thread
{
	/** 앱 서버 주소: 마켓 API 와 공지 서비스가 이 주소 아래의 경로를 쓴다. */
	public static String baseUrl = "https://app.example";

	private static final int RETRY_COUNT = 3;

	final String TAG = RequestThread.class.getSimpleName();
	final RequestManager manager;

	String completeState;
	String failState;
	boolean hasMultipartParams;
	// 0: URL 에 인자, 1: POST body
	int requestType;
	HttpRequester requester;
	boolean timedOut;
	Timer timer;

	private final ErrorListener errorListener;
	private JsonResponseParser parser;
	/**
	 * Read timeout in ms; the TimeoutTask fires 2000 ms after it.
	 */
	private int timeout = 20000;
	private volatile boolean canceled;
	private MultipartEntity multipartEntity;
	private List<NameValuePair> formParams;

	RequestThread(RequestManager manager, int requestType, ErrorListener listener)
	{
		this.manager = manager;
		this.requestType = requestType;
		this.errorListener = listener;
		// Added to the manager's pending list at construction, before the thread starts.
		manager.pendingRequests.add(this);
	}

	protected abstract boolean doRequest();

	void setParser(JsonResponseParser parser)
	{
		this.parser = parser;
	}

	void setTimeout(int ms)
	{
		timeout = ms;
	}

	ErrorListener getErrorListener()
	{
		return errorListener;
	}

	boolean isCanceled()
	{
		return canceled;
	}

	void cancel()
	{
		canceled = true;
		// The canceled flag stops performRequest and postResult from posting anything afterwards.
		if (requester != null) requester.shutdown();
	}

	void createRequest(String path)
	{
		// requestType 1 sends POST and any other value sends GET; the path is appended to baseUrl.
		requester = HttpRequester.create(requestType == 1 ? "POST" : "GET", baseUrl + path);
		requester.enableGzip();
		// 10000 ms to connect and timeout ms to read.
		requester.setTimeouts(10000, timeout);

		timedOut = false;
		timer = new Timer();
		// For example, with the default timeout of 20000, TimeoutTask runs after 22000 ms. Each
		// createRequest makes a new timer, and stopTimer cancels it.
		timer.schedule(new TimeoutTask(this), timeout + 2000);
	}

	void createMultipartRequest(String path)
	{
		createRequest(path);
	}

	void beginMultipart()
	{
		// hasMultipartParams must be set before this call; otherwise plain name-value pairs are
		// collected and sent URL-encoded.
		if (hasMultipartParams) multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		else formParams = new ArrayList<NameValuePair>();
	}

	void addPart(String name, String value)
	{
		try
		{
			if (multipartEntity != null) multipartEntity.addPart(name, new StringBody(value, Charset.forName("UTF-8")));
			else formParams.add(new BasicNameValuePair(name, value));
		}
		catch (Exception e)
		{
			Logger.warn(TAG, "addPart failed", e);
		}
	}

	/** 파일 경로 값: 파일 part 로 보낸다. */
	void addRawPart(String name, String path)
	{
		// A file part is added only with a multipart entity and an existing file; otherwise it is
		// left out without notice.
		if (multipartEntity != null && path != null && new File(path).isFile())
		{
			multipartEntity.addPart(name, new FileBody(new File(path), "image/jpeg"));
		}
	}

	void endMultipart()
	{
		try
		{
			if (multipartEntity != null) requester.setEntity(multipartEntity);
			else requester.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
		}
		catch (Exception e)
		{
			Logger.warn(TAG, "endMultipart failed", e);
		}
		// Both builders are cleared, so a later beginMultipart starts fresh.
		multipartEntity = null;
		formParams = null;
	}

	/**
	 * @return false 면 연결 실패로 다시 시도한다.
	 */
	boolean performRequest()
	{
		try
		{
			int status = requester.executeRequest();
			// A timed-out or cancelled request returns true, so run stops retrying, and nothing is
			// posted here.
			if (timedOut || canceled) return true;
			stopTimer();

			InputStream in = requester.getResponseStream();
			// 200 and 201 count as success; any other status is read as an error reply.
			if (status == 200 || status == 201) postResult(parse(in));
			else postResult(errorCode(in));
		}
		catch (IOException e)
		{
			Logger.error(TAG, "IOException : " + e);
			stopTimer();
			// An I/O failure returns false so run retries, unless the request has already timed
			// out or been cancelled.
			return timedOut || canceled;
		}
		return true;
	}

	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	private int parse(InputStream in)
	{
		// No parser or no response body counts as success.
		if (parser == null || in == null) return NetworkError.NERR_SUCCESS;
		int result = NetworkError.NERR_SUCCESS;
		try
		{
			JsonParser jp = new JsonFactory().createJsonParser(in);
			// A reply that doesn't start with an object is a parse failure.
			if (jp.nextToken() != JsonToken.START_OBJECT) return NetworkError.NERR_PARSE_FAIL;

			JsonToken token;
			// parser 가 응답을 닫으면(ResultParser) 거기서 끝난다
			while (!jp.isClosed() && (token = jp.nextToken()) != null && token != JsonToken.END_OBJECT)
			{
				String name = jp.getCurrentName();
				// Moves to the value, so parser.parse receives the field name with the parser
				// positioned on its value.
				jp.nextToken();
				int r = parser.parse(name, jp);
				// The last non-zero code from any field wins; if every field returns 0, the result
				// stays success.
				if (r != 0) result = r;
				// parser 가 읽지 않은 값은 건너뛴다
				if (!jp.isClosed() && (jp.getCurrentToken() == JsonToken.START_OBJECT || jp.getCurrentToken() == JsonToken.START_ARRAY))
				{
					jp.skipChildren();
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "Json Parser Error : " + e);
			return NetworkError.NERR_PARSE_FAIL;
		}
		return result;
	}

	/** 실패 응답 {"ErrorCode":n} 의 n, 없으면 요청 실패. */
	private int errorCode(InputStream in)
	{
		try
		{
			Object code = new ObjectMapper().readValue(in, Map.class).get("ErrorCode");
			// A code of 0, or a value that isn't a number, falls through to NERR_REQUEST_FAIL.
			if (code instanceof Number && ((Number) code).intValue() != 0) return ((Number) code).intValue();
		}
		catch (Exception e)
		{
			Logger.error(TAG, "Error reply : " + e);
		}
		return NetworkError.NERR_REQUEST_FAIL;
	}

	void postResult(int code)
	{
		if (canceled) return;
		// Success goes to ErrorNotifierWithUrl and any other code to ErrorNotifierWithState; both
		// run on the handler's thread.
		if (code == NetworkError.NERR_SUCCESS) manager.handler.post(new ErrorNotifierWithUrl(this, code));
		else manager.handler.post(new ErrorNotifierWithState(this, code));
	}

	@Override
	public void run()
	{
		// For example, three doRequest calls that all return false end in NERR_HOST_FAIL.
		// Cancellation ends the loop early and still reaches postResult, which then posts nothing.
		for (int i = 0; i < RETRY_COUNT && !canceled; i++)
		{
			if (doRequest()) return;
		}
		postResult(NetworkError.NERR_HOST_FAIL);
	}
}
