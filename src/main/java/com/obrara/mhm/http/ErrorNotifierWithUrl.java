package com.obrara.mhm.http;

/**
 * Reports a successful request with its complete state.
 */
class ErrorNotifierWithUrl implements Runnable
{
	final RequestThread request;
	final int errorCode;
	
	ErrorNotifierWithUrl(RequestThread request, int errorCode)
	{
		this.request = request;
		this.errorCode = errorCode;
	}
	
	public void run()
	{
		request.manager.handleResult(request, request.completeState, errorCode);
	}
}
