package com.obrara.mhm.http;

/**
 * Reports a failure using the request URL as the state.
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
		request.manager.handleFailure(request, request.url, errorCode);
	}
}
