/*
 * Exception that ends a JAX-RS request with a 401 response, with the ErrorCollection as body and
 * caching disabled. ResourcesHelper throws it for a missing login or a failed permission check.
 */
package com.garbelia.jira.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class NotAuthorisedWebException extends WebApplicationException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sends an empty error collection.
	 */
	public NotAuthorisedWebException() {
        this(ErrorCollection.of());
    }

    public NotAuthorisedWebException(ErrorCollection errors) {
        super(createResponse(errors));
    }

    private static Response createResponse(ErrorCollection errors) {
        return Response
                .status(Response.Status.UNAUTHORIZED)
                .entity(errors)
                .cacheControl(CacheControl.never())
                .build();
    }
}
