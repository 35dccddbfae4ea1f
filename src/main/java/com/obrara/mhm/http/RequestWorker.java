/*
 * Runs one request described by a RequestBuilder on its own thread. The constructor copies the
 * builder's states, timeout and multipart flag into RequestThread. doRequest then assembles the
 * URL and parts from the builder and passes control to performRequest.
 */
package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;

class RequestWorker extends RequestThread
{
	final RequestBuilder builder;
	
	public RequestWorker(RequestBuilder builder, ErrorListener errorListener, JsonResponseParser parser, int mode)
	{
        super(builder.manager, mode, errorListener);
        
        this.builder = builder;

        setParser(parser);
        
		completeState = builder.completeState;
		failState = builder.failState;
		
		hasMultipartParams = builder.hasMultipartParams;

		// A zero timeout leaves RequestThread's existing timeout in place.
		if(builder.timeout != 0)
        {
        	setTimeout(builder.timeout);
        }
	}	
	
	@Override
	protected boolean doRequest()
	{
		Logger.debug(builder.manager.TAG, builder.path + ".run");

    	String requestUrl = builder.path;
    	Logger.debug(builder.manager.TAG, "START-HTTP : " + requestUrl);
    	// type 0 requests carry their parameters in the URL
    	if(requestType == 0) requestUrl = requestUrl + builder.body.toString();
   	
		// The builder's multipart flag chooses how the request is created, independently of
		// requestType.
		if (!builder.multipart)	createRequest(requestUrl);
		else					createMultipartRequest(requestUrl);
		
		if(requestType == 1)
		{
    		beginMultipart();
			 
			for (Param param : builder.params)
			{
				// Parts follow the order of builder.params. Non-raw params become normal parts,
				// and raw ones are sent only when isFlag is true, so other raw params are skipped.
				if (param.isRawString() == false)
				{
					addPart(param.name, param.getValue());
				}
				else
				{
					if(param.isFlag())
					{
					    addRawPart(param.name, param.getValue());
					}
				}
			}
			endMultipart();
		}		

		// Must run before performRequest so the interceptor is on the client when headers go out.
		if(builder.verbose) requester.addLoggingInterceptor();

		return performRequest();
	}
	
}
