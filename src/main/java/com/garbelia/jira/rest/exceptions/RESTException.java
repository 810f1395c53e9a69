/*
 * Exception whose HTTP status is chosen per instance: given by the caller, taken from the
 * ErrorCollection's own status, or falling back to 400. Each constructor except the cause-only one
 * builds a response with the collection as body and caching disabled.
 */
package com.garbelia.jira.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class RESTException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	private static final Response.Status DEFAULT_STATUS = Response.Status.BAD_REQUEST;
	
	public RESTException() {
		this(DEFAULT_STATUS, ErrorCollection.of());
	}

	public RESTException(ErrorCollection errors) {
		super(createResponse(errors));
	}
	
	/**
	 * The messages are wrapped into a new ErrorCollection, and the given status is used.
	 */
	public RESTException(Response.Status status, String... errorMessages) {
		this(status, ErrorCollection.of(errorMessages));
	}

	public RESTException(Response.Status status, ErrorCollection errors) {
		super(createResponse(status.getStatusCode(), errors));
	}

	/**
	 * Uses WebApplicationException's status constructor, so no ErrorCollection body or
	 * cache-control header is set here.
	 */
	public RESTException(Response.Status status, Throwable cause) {
		super(cause, status);
	}

	private static Response createResponse(ErrorCollection errors) {
		// A status stored in the collection wins: a collection with status 409 gives a 409
		// response, and one with none gives 400.
		int statusCode = errors.getStatus() == null ? DEFAULT_STATUS.getStatusCode() : errors.getStatus();
		return createResponse(statusCode, errors);
	}

	private static Response createResponse(int status, ErrorCollection errors) {
		return Response.status(status).entity(errors).cacheControl(CacheControl.never()).build();
	}
}
