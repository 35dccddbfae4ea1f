/*
 * Runs HTTP requests on background threads and delivers each outcome to a listener through a
 * Handler bound to the looper of the thread that first called getInstance. request() starts an
 * HttpConnectionThread, which registers itself in the shared thread list, then builds the URL
 * (GET) or a form or multipart body (POST). It optionally signs the request with the protocol's
 * OAuth consumer, executes it, and parses a 200 or 201 body into the protocol's result as JSON or
 * XML. Every outcome goes through _setErrorState, which posts to the Handler; setErrorState drops
 * canceled threads, and notifyResult calls the listener and removes the thread from the list. A
 * Timer armed at connect acts as a watchdog, and cancel shuts the connection down and sets a flag
 * so no later result is delivered.
 */
package com.obrara.mhm.share.networkengine;

import android.os.Handler;

import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.http.HttpRequester;
import com.obrara.mhm.network.DataParser;
import com.obrara.mhm.network.util.IoUtils;
import com.obrara.mhm.share.engine.RequestParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import oauth.signpost.OAuthConsumer;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;

public class MHNetworkEngine {
	private static final String TAG = "MHNetworkEngine";

	public static final String STATE_NONE = "BDSTATE_NONE";
	public static final String STATE_RESET = "BDSTATE_RESET";

	private static MHNetworkEngine sInstance;

	/**
	 * Built with the instance, so it posts to the looper of whichever thread made the first
	 * getInstance call.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Threads add themselves in their constructor; entries are removed by notifyResult,
	 * cancelRequest or cancelAllRequest.
	 */
	private ArrayList<HttpConnectionThread> mNetworkThreadList = new ArrayList<HttpConnectionThread>();

	public static MHNetworkEngine getInstance() {
		if (sInstance == null) {
			sInstance = new MHNetworkEngine();
		}

		return sInstance;
	}

	private MHNetworkEngine() {
	}

	public void cancelAllRequest() {
		// Iterates from the end, calling cancel first so that any Runnable already posted for the
		// thread is dropped by setErrorState's canceled check.
		for (int i = mNetworkThreadList.size() - 1; i >= 0; i--) {
			HttpConnectionThread thread = mNetworkThreadList.get(i);
			thread.cancel();
			thread.interrupt();
		}
		mNetworkThreadList.clear();
	}

	public void cancelRequest(MHNetworkEventListener listener) {
		// Matches listeners by reference; going backwards keeps the remaining indices valid while
		// entries are removed.
		for (int i = mNetworkThreadList.size() - 1; i >= 0; i--) {
			HttpConnectionThread thread = mNetworkThreadList.get(i);
			if (thread.getListener() == listener) {
				thread.cancel();
				thread.interrupt();
				mNetworkThreadList.remove(thread);
			}
		}
	}

	/**
	 * synchronized 상태 값을 리스너에 전달한다. 취소된 요청은 전달하지 않는다.
	 * 
	 * @param thread
	 *            요청을 처리한 스레드
	 * @param evt
	 *            상태 값
	 * @param err
	 *            에러코드
	 */
	private synchronized void setErrorState(HttpConnectionThread thread,
			String evt, Integer err) {
		// Checked again on the Handler thread because cancel can happen after _setErrorState
		// posted its Runnable but before it runs.
		if (thread.isCanceled() == true)
			return;

		notifyResult(thread, evt, err);
	}

	/**
	 * The listener may be null; the thread is removed from the list either way, so each thread
	 * reports at most once through this path.
	 */
	private void notifyResult(HttpConnectionThread thread, String evt,
			Integer err) {
		MHNetworkEventListener listener = thread.getListener();
		if (listener != null)
			listener.onNetworkEvent(evt, err, thread.mProtocol);
		mNetworkThreadList.remove(thread);
	}

	public void ResetData() {
		cancelAllRequest();
	}

	/**
	 * 네트워크 전송을 요구한다.
	 * 
	 * @param proto
	 *            네트워크 정보가 들어있는 객체
	 * @param listener
	 *            이벤트 처리할 리스너
	 */
	public void request(MHNetworkProtocol proto, MHNetworkEventListener listener) {
		// The constructor has already added the thread to mNetworkThreadList before start, so it
		// can be canceled immediately.
		new HttpConnectionThread(proto, listener).start();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// DATA

	public static class MHNetworkProtocol {
		public static final int REQ_METHOD_GET = 1;
		public static final int REQ_METHOD_POST = 2;

		public static final int RESULT_TYPE_XML = 1;
		public static final int RESULT_TYPE_JSON = 2;
		public static final int RESULT_TYPE_NONE = 3;

		// result
		private Object mResult;

		// User Data
		private int mUserIntData;
		private Object mUserObjectData;

		// 세팅용 파라메터
		
		private OAuthConsumer mConsumer;

		/**
		 * Fixed at construction; Param routes values by it, so the four-argument constructor must
		 * be used for GET.
		 */
		private int mReqMethod = REQ_METHOD_POST;
		private boolean mLogResult = false;
		private boolean mLogToFile = false;
		private int mTimeout = 0;

		/**
		 * Set by Param when any POST parameter reports isExplicitString; the whole body is then
		 * sent as multipart instead of form-encoded.
		 */
		private boolean mIsMultipart_ = false;

		private int mResultType = RESULT_TYPE_JSON;

		private String REQ_URL;
		private String STATE_COMPLETE;
		private String STATE_FAIL;

		public MHNetworkProtocol(String reqUrl, String complete, String fail) {
			this.REQ_URL = reqUrl;
			this.STATE_COMPLETE = complete;
			this.STATE_FAIL = fail;
		}

		public MHNetworkProtocol(String reqUrl, String complete, String fail,
				int method) {
			this.REQ_URL = reqUrl;
			this.STATE_COMPLETE = complete;
			this.STATE_FAIL = fail;

			this.mReqMethod = method;
		}

		/**
		 * Holds the GET query text, appended raw from toParam; request() adds the leading "?"
		 * itself.
		 */
		StringBuffer mBuffer = new StringBuffer();
		ArrayList<RequestParam> mParams = new ArrayList<RequestParam>();
		ArrayList<Header> mHeaders = new ArrayList<Header>();

		/**
		 * POST parameters are kept as objects and turned into a body on each attempt; GET
		 * parameters are flattened into mBuffer right away.
		 */
		public void Param(RequestParam p) {
			if (mReqMethod == REQ_METHOD_POST) {
				mParams.add(p);
				if (p.isExplicitString()) {
					mIsMultipart_ = true;
				}

			} else {
				mBuffer.append(p.toParam());
			}
		}

		public void addHeader(Header h) {
			mHeaders.add(h);
		}

		public void setTimeout(int time) {
			mTimeout = time;
		}

		/**
		 * When show is true the body is read into a string first; toFile sends it to a file
		 * instead of the log.
		 */
		public void showResultLog(boolean show, boolean toFile) {
			mLogResult = show;
			mLogToFile = toFile;
		}

		/**
		 * 서버 리턴값의 파서를 설정한다. 디폴트는 JSON
		 * MHNetworkProtocol.RESULT_TYPE_NONE(none), MHNetworkProtocol
		 * .RESULT_TYPE_XML(XML), MHNetworkProtocol.RESULT_TYPE_JSON(JSON)
		 * 
		 * @param type
		 *            parser type
		 */
		public void setResultType(int type) {
			mResultType = type;
		}
		
		public void setOAuthConsumer(OAuthConsumer consumer) {
			mConsumer = consumer;
		}

		/**
		 * 전송 요구에 대한 결과를 돌려준다. 파서 설정에 따라 JSON : JSONObject, XML :
		 * Document.
		 * 
		 * @return Object
		 */
		public Object getResult() {
			// Null until a successful parse; with RESULT_TYPE_NONE it is never set by the engine.
			return mResult;
		}

		public void setUserData(int d1, Object d2) {
			mUserIntData = d1;
			mUserObjectData = d2;
		}

		public int getUserIntData() {
			return mUserIntData;
		}

		public Object getUserObjectData() {
			return mUserObjectData;
		}

		public int getResultType() {
			return mResultType;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Http Connection Thread

	private class HttpConnectionThread extends Thread {

		/**
		 * Internal codes, distinct from REQ_METHOD_GET/POST (1 and 2); the constructor maps one to
		 * the other.
		 */
		public static final int METHOD_GET = 0;
		public static final int METHOD_POST = 1;

		/**
		 * Read timeout in milliseconds; the watchdog fires 2000 ms later, at 52000 ms.
		 */
		private static final int TIMEOUT_TIME = 50000;

		protected int mMethod = METHOD_GET;

		private MHNetworkProtocol mProtocol;
		private MHNetworkEventListener mListener;

		private DataParser mParser = null;

		/**
		 * Written by the watchdog's Timer thread and read by the worker to tell a watchdog
		 * shutdown from other failures.
		 */
		private boolean mTimeout = false;
		private int mTimeoutTime = TIMEOUT_TIME;
		private Timer mTimeoutTimer;

		private boolean mCanceled = false;

		protected MultipartEntity _entity;
		protected ArrayList<NameValuePair> _valuePair;
		protected HttpRequester mConn;

		public HttpConnectionThread(MHNetworkProtocol protocol,
				MHNetworkEventListener listener) {

			mProtocol = protocol;
			if (mProtocol.mReqMethod == MHNetworkProtocol.REQ_METHOD_GET)
				mMethod = HttpConnectionThread.METHOD_GET;
			else
				mMethod = HttpConnectionThread.METHOD_POST;
			mListener = listener;

			mNetworkThreadList.add(this);
		}

		public MHNetworkEventListener getListener() {
			return mListener;
		}

		public void cancel() {

			// shutdown aborts a blocked request so the worker returns; any exception from it is
			// ignored.
			if (mConn != null) {
				try {
					/* cancels the current stream */
					mConn.shutdown();
				} catch (Exception e) {
				}
			}
			mCanceled = true;
		}

		public boolean isCanceled() {
			return mCanceled;
		}

		/**
		 * 
		 * @param url
		 *            URL 과 쿼리문
		 */
		protected void connectURL(String url) {
			try {
				SmartLog.getInstance().i(TAG, "Url : " + url);
				if (mMethod == METHOD_GET) {
					// Connect timeout is 10000 ms and read timeout mTimeoutTime; if creation
					// throws, the exception is only logged, and getResponseCode later reports 503
					// if mConn is null.
					mConn = HttpRequester.create("GET", url);
					mConn.enableGzip();
					mConn.setTimeouts(10000, mTimeoutTime);
				} else {
					mConn = HttpRequester.create("POST", url);
					mConn.enableGzip();
					mConn.setTimeouts(10000, mTimeoutTime);
				}
				if (mProtocol.mHeaders.size() != 0)
					for (Header h : mProtocol.mHeaders)
						mConn.addHeader(h);

				// Reset because tryRequest may call connectURL again on a retry.
				mTimeout = false;

				// A new watchdog per attempt; getResponseCode or the catch blocks in parseResult
				// cancel it when the request ends first.
				mTimeoutTimer = new Timer();
				mTimeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						SmartLog.getInstance().i(TAG, "Request Timeout!!!!");
						// Reports NERR_TIME_OUT before setting mTimeout, then shuts the connection
						// down to unblock executeRequest.
						_setErrorState(MHNetworkError.NERR_TIME_OUT);
						mTimeout = true;
						mTimeoutTimer.cancel();
						mTimeoutTimer = null;
						mConn.shutdown();
					}
				}, (mTimeoutTime + 2000));
			} catch (Exception e) {
				SmartLog.getInstance().e(TAG, e.toString());
			}
		}

		protected void openOutputStream() {
			// Exactly one of _entity or _valuePair is created, and closeOutputStream attaches
			// whichever is non-null.
			if (mProtocol.mIsMultipart_)
				_entity = new MultipartEntity(HttpMultipartMode.STRICT);
			else
				_valuePair = new ArrayList<NameValuePair>();

		}

		protected void addData(ArrayList<NameValuePair> pair) {
			// Form pairs only; ignored for multipart bodies.
			if (!mProtocol.mIsMultipart_)
				_valuePair.addAll(pair);
		}

		protected void addData(String key, int value) {
			try {
				// Multipart values become text/plain UTF-8 parts; form values become plain
				// name/value pairs.
				if (mProtocol.mIsMultipart_)
					_entity.addPart(
							key,
							new StringBody(new Integer(value).toString(),
									"text/plain", Charset.forName("UTF-8")));
				else
					_valuePair.add(new BasicNameValuePair(key, new Integer(
							value).toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void addData(String key, double value) {
			try {
				if (mProtocol.mIsMultipart_)
					_entity.addPart(
							key,
							new StringBody(new Double(value).toString(),
									"text/plain", Charset.forName("UTF-8")));
				else
					_valuePair.add(new BasicNameValuePair(key, new Double(
							value).toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void addData(String key, boolean value) {
			try {
				if (mProtocol.mIsMultipart_)
					_entity.addPart(
							key,
							new StringBody(new Boolean(value).toString(),
									"text/plain", Charset.forName("UTF-8")));
				else
					_valuePair.add(new BasicNameValuePair(key, new Boolean(
							value).toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void addData(String key, String value) {
			try {
				if (mProtocol.mIsMultipart_)
					_entity.addPart(key, new StringBody(value, "text/plain",
							Charset.forName("UTF-8")));
				else
					_valuePair.add(new BasicNameValuePair(key, value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void addDataImage(String key, String dir) {
			// Only acts in multipart mode; the path is used as is and sent as image/jpg, and on
			// failure the part is skipped.
			if (mProtocol.mIsMultipart_)
				try {
					File file = new File(dir);
					ContentBody f = new FileBody(file, "image/jpg");
					_entity.addPart(key, f);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		protected void closeOutputStream() {
			try {
				if (_valuePair != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The pairs are encoded once into a buffer only to log the encoded text, then
					// encoded again as the real entity.
					new UrlEncodedFormEntity(_valuePair, "UTF-8").writeTo(out);
					SmartLog.getInstance().i(TAG, out.toString());

					mConn.setEntity(new UrlEncodedFormEntity(_valuePair,
							"UTF-8"));
				} else if (_entity != null)
					mConn.setEntity(_entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns null when there is no connection or the stream can't be obtained; callers treat
		 * null as no body.
		 */
		protected InputStream getInputStream() {
			if (mConn != null)
				try {
					return mConn.getResponseStream();
				} catch (Exception e) {
					SmartLog.getInstance().e(TAG, e.toString());
				}
			return null;
		}

		protected void setUserAuthorization() {

		}

		protected int getResponseCode() throws IOException {
			int code;
			if (mConn != null) {
				// executeRequest blocks; if the watchdog fired meanwhile, its result is replaced
				// by 408 and the timer is left alone because the watchdog already canceled it.
				code = mConn.executeRequest();

				if (mTimeout) {
					code = HttpStatus.SC_REQUEST_TIMEOUT;
					return code;
				} else {
					mTimeoutTimer.cancel();
					mTimeoutTimer = null;
				}
			} else
				code = HttpStatus.SC_SERVICE_UNAVAILABLE;

			return code;
		}

		/**
		 * 에러 상태를 알린다.
		 * 
		 * @param err
		 */
		protected void _setErrorState(final int err) {
			// Runs on the worker or Timer thread; posting moves the listener call to the Handler
			// thread. NERR_SUCCESS maps to STATE_COMPLETE, any other code to STATE_FAIL, with the
			// code passed through.
			if (mCanceled)
				return;

			if (err == MHNetworkError.NERR_SUCCESS) {
				mHandler.post(new Runnable() {
					public void run() {
						SmartLog.getInstance().d(TAG, "handler - run");
						setErrorState(HttpConnectionThread.this,
								mProtocol.STATE_COMPLETE, err);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						setErrorState(HttpConnectionThread.this,
								mProtocol.STATE_FAIL, err);
					}
				});
			}
		}

		/**
		 * 서버로 부터 결과를 받은후 그 내용을 파싱한다.
		 * 
		 * @return 재시도가 필요 없으면 true
		 */
		protected final boolean parseResult() {
			// Returns false only when tryRequest should retry: a response code of -1 or an
			// IOException that is not a timeout or cancel. Every true path has already reported a
			// result or deliberately reports nothing.
			try {

				if (mCanceled)
					return true;

				int code = getResponseCode();

				// Checked again because cancel can arrive while executeRequest was blocked.
				if (mCanceled)
					return true;

				// The watchdog already reported NERR_TIME_OUT, so nothing more is sent.
				if (mTimeout)
					return true;

				if (code == -1) {
					// error !!!!
					return false;
				}

				else if (code != HttpStatus.SC_OK && code != HttpStatus.SC_CREATED) {
					// Error!!!!!!
					if (code == HttpStatus.SC_UNAUTHORIZED) {
						SmartLog.getInstance().e(TAG, "HttpStatus Error Code: " + code);
						InputStream ins = getInputStream();
						String ss = null;
						if (ins != null) {
							ss = IoUtils.readStreamToString(ins);
							try {
								// Parsed only to log it; a body that is not JSON is ignored here.
								JSONObject jobj = new JSONObject(ss);
								SmartLog.getInstance().d(TAG, jobj.toString());
							} catch (Exception e) {
							}
							SmartLog.getInstance().e(TAG, "Error Message : " + ss);
						}
						_setErrorState(MHNetworkError.NERR_AUTH_FAIL);
						return true;

					} else if (code == HttpStatus.SC_BAD_REQUEST) {
						SmartLog.getInstance().e(TAG, "HttpStatus Error Code: " + code);
						// Error!!!!!!
						InputStream ins = getInputStream();
						String ss = null;
						if (ins != null) {
							ss = IoUtils.readStreamToString(ins);

							SmartLog.getInstance().d(TAG, ss);
							SmartLog.getInstance().e(TAG, "Error Message : " + ss);
						}
						_setErrorState(MHNetworkError.NERR_BAD_REQUEST);
						return true;
					} else {
						SmartLog.getInstance().e(TAG, "HttpStatus Error Code: " + code + " "
								+ mConn.getReasonPhrase());
						// Error!!!!!!
						InputStream ins = getInputStream();
						String ss = null;
						if (ins != null) {
							ss = IoUtils.readStreamToString(ins);
							SmartLog.getInstance().e(TAG, "Error Message : " + ss);
						}
						_setErrorState(MHNetworkError.NERR_REQUEST_FAIL);
						return true;
					}

				} else {

					InputStream ins = this.getInputStream();

					// A success code with no readable stream is reported as NERR_HOST_FAIL.
					if (ins == null) {
						_setErrorState(MHNetworkError.NERR_HOST_FAIL);
						return true;
					}

					String ss = null;

					if (mProtocol.mLogResult) {
						// Reading the body for logging consumes the stream, so the string is
						// parsed below instead.
						ss = IoUtils.readStreamToString(ins);

						if (mProtocol.mLogToFile) {
							File file = new File("/sdcard/log.txt");
							if (!file.exists())
								file.createNewFile();

							// Opened without append, so each logged response replaces the previous
							// file content.
							FileOutputStream fos = new FileOutputStream(file);

							fos.write(ss.getBytes());
							fos.close();
						} else
							SmartLog.getInstance().i(TAG, ss);
					}

					Integer err = MHNetworkError.NERR_SUCCESS;

					// ss is non-null only when logging was on; otherwise the stream is parsed
					// directly.
					if (ss == null)
						err = parse(ins);
					else
						err = parse(ss);

					_setErrorState(err);

					return true;

				}

			} catch (SocketTimeoutException e) {
				SmartLog.getInstance().e(TAG, "Timeout Exception!! : " + e.toString());
				if (mTimeoutTimer != null) {
					mTimeoutTimer.cancel();
					mTimeoutTimer = null;
				}

				if (mTimeout)
					return true;
				else if (mCanceled)
					return true;
				else
					_setErrorState(MHNetworkError.NERR_TIME_OUT);

				return true;
			} catch (IOException e) {
				SmartLog.getInstance().e(TAG, "IOException!! : " + e.toString());
				if (mTimeoutTimer != null) {
					mTimeoutTimer.cancel();
					mTimeoutTimer = null;
				}

				if (mTimeout)
					return true;
				else if (mCanceled)
					return true;

				return false;
			} catch (Exception e) {
				SmartLog.getInstance().e(TAG, "Exception!! : " + e.toString());

				if (mTimeoutTimer != null) {
					mTimeoutTimer.cancel();
					mTimeoutTimer = null;
				}

				if (mTimeout)
					return true;
				else if (mCanceled)
					return true;
				_setErrorState(MHNetworkError.NERR_REQUEST_FAIL);
				return true;
			}
		}

		/**
		 * 네트워크 스레드
		 */
		@Override
		public void run() {
			tryRequest();

		}

		/**
		 * 네트워크를 재시도한다.
		 */
		protected void tryRequest() {
			// At most five attempts: if request() returns false each time, retryCount goes 0 to 4
			// and the loop ends with NERR_REQUEST_FAIL; an exception from request() also ends it
			// at once with that error.
			int retryCount = 0;
			while (retryCount < 5) {
				try {
					boolean retVal = request();

					if (retVal == true)
						return;
				} catch (Exception e) {
					break;
				}
				retryCount++;
			}
			// 네트워크에 연결할 수 없습니다.
			_setErrorState(MHNetworkError.NERR_REQUEST_FAIL);
		}

		/**
		 * 네트워크에 전송한다.
		 * 
		 */
		protected boolean request() {

			// /////////////////////////////////////////////////////////////////////////////////////////
			// make url
			String url = mProtocol.REQ_URL;

			// Each attempt rebuilds the URL, connection and body from the protocol.
			SmartLog.getInstance().d(TAG, "START-HTTP : " + url);

			// 리퀘스트 메소드에 따라 파라메터 세팅 다름
			if (mMethod == METHOD_GET)
				url += "?" + mProtocol.mBuffer.toString();

			connectURL(url);

			// //////////////////////////////////////////////////////////////////////////////////////
			// GET 메소드라면 CONNECT URL 를 부르고 이 아래는 무시
			// POST 메소드라면 CONNECT URL 을 부르고 파라메타 등록작업
			if (mMethod == METHOD_POST) {
				// Parameters not flagged isExplicitString go in as text; flagged ones are sent as
				// file parts only when isSecure is true, and otherwise add nothing.
				openOutputStream();

				for (RequestParam pair : mProtocol.mParams) {
					if (!pair.isExplicitString())
						addData(pair.getName(), pair.getValueAsString());
					else {
						if (pair.isSecure())
							addDataImage(pair.getName(), pair.getValueAsString());
					}
				}
				closeOutputStream();
			}

			// 인증을 받는다.
			if (mProtocol.mConsumer != null)
				try {
					mProtocol.mConsumer.sign(mConn.getRequest());
				} catch (Exception e) {
				}

			// //////////////////////////////////////////////////////////////////////////////////////
			// 서버에 요청한다.
			return parseResult();

		}

		/**
		 * String 파서 (JSON/XML) result 는 파싱된 값이 들어 있다.
		 * 
		 * @param ss
		 * @return the error code
		 */
		private final int parse(String ss) {

			try {
				if (mProtocol.mResultType == MHNetworkProtocol.RESULT_TYPE_JSON) {

					JSONObject jobj = new JSONObject(ss);

					mProtocol.mResult = jobj;
				} else if (mProtocol.mResultType == MHNetworkProtocol.RESULT_TYPE_XML) {

					// //////////////////////////////////////////////////////////////////////////////////////
					// create xml doc

					ByteArrayInputStream b = new ByteArrayInputStream(ss
							.getBytes());
					SAXReader r = new SAXReader();
					Document doc = r.read(b);

					mProtocol.mResult = doc;
				}

				else if (mProtocol.mResultType == MHNetworkProtocol.RESULT_TYPE_NONE) {

					// 파싱하지 않는다.
				}

				return MHNetworkError.NERR_SUCCESS;

			} catch (Exception e) {
				e.printStackTrace();
				SmartLog.getInstance().e(TAG, "Json Parser Error : " + e.toString());
				return MHNetworkError.NERR_PARSE_FAIL;
			}
		}

		/**
		 * Stream 파서 (JSON/XML) result 는 파싱된 값이 들어 있다.
		 * 
		 * @param is
		 * @return the error code
		 */
		private final int parse(InputStream is) {

			try {

				// //////////////////////////////////////////////////////////////////////////////////////
				// create xml doc
				if (mProtocol.mResultType == MHNetworkProtocol.RESULT_TYPE_JSON) {

					String ss = IoUtils.readStreamToString(is);
					JSONObject jobj = new JSONObject(ss);

					mProtocol.mResult = jobj;
				} else if (mProtocol.mResultType == MHNetworkProtocol.RESULT_TYPE_XML) {
					SAXReader r = new SAXReader();
					Document doc = r.read(is);

					mProtocol.mResult = doc;
				}

				return MHNetworkError.NERR_SUCCESS;

			} catch (Exception e) {
				e.printStackTrace();
				SmartLog.getInstance().e(TAG, "Json Parser Error : " + e.toString());
				return MHNetworkError.NERR_PARSE_FAIL;
			}
		}
	}
}
