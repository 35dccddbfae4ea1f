package com.obrara.mhm.http;

/**
 * Reports a failure with the request's fail state.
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
		request.manager.handleResult(request, request.failState, errorCode);
	}
}
