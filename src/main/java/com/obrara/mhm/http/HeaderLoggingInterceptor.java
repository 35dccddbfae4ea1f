/*
 * Logs every header of an outgoing request, name and value, under the owning HttpRequester's tag;
 * addLoggingInterceptor installs it so it runs before each send.
 */
package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

class HeaderLoggingInterceptor implements HttpRequestInterceptor
{
	final HttpRequester requester;
	
	HeaderLoggingInterceptor(HttpRequester requester)
	{
		this.requester = requester;
	}
	
	@Override
	public void process(HttpRequest request, HttpContext context) 
	{
		for(Header h : request.getAllHeaders())
		{
			Logger.info(requester.TAG, "Name : " + h.getName() + "  Value : " + h.getValue());
		}
	}
}
