/*
 * Exception that ends a JAX-RS request with a 500 response, with the ErrorCollection as body and
 * caching disabled. The constructors without a collection send an empty one, and those taking a
 * cause attach it to the exception.
 */
package com.garbelia.jira.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ServerErrorWebException extends WebApplicationException {
	
	public ServerErrorWebException() {
		this(ErrorCollection.of());
	}

	public ServerErrorWebException(Throwable cause) {
		super(cause, createResponse(ErrorCollection.of()));
	}

	public ServerErrorWebException(ErrorCollection errors) {
		super(createResponse(errors));
	}

	public ServerErrorWebException(Throwable cause, ErrorCollection errors) {
		super(cause, createResponse(errors));
	}

	private static Response createResponse(ErrorCollection errors) {
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errors).cacheControl(CacheControl.never()).build();
	}
}
