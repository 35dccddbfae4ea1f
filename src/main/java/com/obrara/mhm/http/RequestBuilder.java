/*
 * Collects what one HTTP request needs and starts a RequestWorker thread for it. This covers the
 * path, the states reported on success and failure, a timeout, flags and parameters. Parameters
 * must be added before execute. The worker copies the states, timeout and hasMultipartParams when
 * it is constructed, but reads path, body and params later on its own thread.
 */
package com.obrara.mhm.http;

import java.util.ArrayList;
import java.util.List;

public class RequestBuilder 
{	
	final RequestManager manager;
	
	int mode;
	String failState;
	
	String completeState;
	int timeout;
	
	StringBuilder body;
	boolean multipart;
	boolean hasMultipartParams;
	List<Param> params;
	boolean verbose;
	boolean async;
	boolean retryOnFailure;
	
	String path;
	
	public RequestBuilder(RequestManager manager, String path, String completeState, String failState)
	{
		this.manager = manager;
		// Starting at 2 sends addParam values into the params list and makes execute pick worker
		// type 1.
		this.mode = 2;
		this.async = true;
		this.retryOnFailure = false;
		this.multipart = false;
		this.verbose = false;
		// Zero means the worker keeps RequestThread's own timeout.
		this.timeout = 0;
		this.hasMultipartParams = false;
		this.body = new StringBuilder();
		this.params = new ArrayList<Param>();
		
		this.path = path;
		this.completeState = completeState;
		this.failState = failState;
	}
	
	public int getMode()
	{
		return mode;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Each call starts a new thread; errorListener later receives the complete or fail state with
	 * a code through RequestManager.
	 */
	public void execute(ErrorListener errorListener, JsonResponseParser iparser)
	{
		// mode 2 sends the parameters as multipart parts (worker type 1),
		// any other mode appends them to the URL (worker type 0)
		if(mode == 2)
		{
			RequestWorker worker = 
				new RequestWorker(this, errorListener, iparser, 1);	
			worker.start();
		}
		else
		{
			RequestWorker worker = 
				new RequestWorker(this, errorListener, iparser, 0);	
			worker.start();
		}
	}
	
	public void addParam(Param p)
	{
		if(mode == 2)
		{
			params.add(p);
			
			// Raw-string params set hasMultipartParams, which the worker copies at construction.
			if(p.isRawString())
			{
				hasMultipartParams = true;
			}
		}
		else
		{
			// In other modes each param's query string is appended in call order, and the worker
			// later adds the whole body to the path.
			body.append(p.toQueryString());
		}
	}
}
