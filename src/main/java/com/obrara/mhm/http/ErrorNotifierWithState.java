package com.obrara.mhm.http;

/**
 * Reports a failure using the request method as the state.
 */
class ErrorNotifierWithState implements Runnable
{
	final RequestThread request;
	final int errorCode;
	
	ErrorNotifierWithState(RequestThread request, int errorCode)
	{
		this.request = request;
		this.errorCode = errorCode;
	}
	
	public void run()
	{
		request.manager.handleFailure(request, request.method, errorCode);
	}
}
