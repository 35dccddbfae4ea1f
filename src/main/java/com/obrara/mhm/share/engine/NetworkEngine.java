package com.obrara.mhm.share.engine;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Network Engine 사용법
 * 1) NetworkEngine.getInstance().execute(request, callback) 으로 request 호출
 * 2) request 정보를 입력받은 NetworkRequest 객체를 param으로 전송
 * 3) 성공 실패 Tag, URL, Param 등 정보입력 
 * 4) Callback 으로 응답을 받음 (성공 실패 Tag, Status)
 * 
 */
public class NetworkEngine {
	private final String TAG = "MHNetworkEngine";

	private static NetworkEngine instance;
	/**
	 * Bound to the thread that first calls getInstance. That thread needs a Looper, and every
	 * callback runs on it.
	 */
	Handler handler = new Handler();
	List<NetworkTask> pendingRequests = new ArrayList<NetworkTask>();

	public static NetworkEngine getInstance() {
		if (instance == null)
			instance = new NetworkEngine();
		return instance;
	}

	private NetworkEngine() {
	}

	
	/**
	 * Runs on the handler thread. A task cancelled after its result was posted is dropped here.
	 */
	final synchronized void complete(NetworkTask task, String p_successTag, Integer p_Status) {
		if (task.isCancelled()) {
			return;
		}
		
		notifyCallback(task, p_successTag, p_Status);
	}

	private void notifyCallback(NetworkTask task, String p_successTag, Integer p_status) {
		ResponseCallback callback = task.getCallback();
		
		if (callback != null) {
			callback.onResponse(p_successTag, p_status, task.request);
		}

		pendingRequests.remove(task);
	}

	/**
	 * Walks backwards so removals don't shift entries not yet visited. Callbacks are matched by
	 * identity.
	 */
	public void cancelRequests(ResponseCallback p_callback) {
		for (int i = pendingRequests.size() - 1; i >= 0; i--) {
			NetworkTask task = pendingRequests.get(i);

			if (task.getCallback() == p_callback) {
				task.cancel();
				task.interrupt();
				pendingRequests.remove(task);
			}
		}
	}

	/**
	 * The task adds itself to pendingRequests in its constructor, before the thread starts.
	 */
	public void execute(NetworkRequest request, ResponseCallback callback) {
		NetworkTask task = new NetworkTask(this, request, callback);
		task.start();
	}
}
