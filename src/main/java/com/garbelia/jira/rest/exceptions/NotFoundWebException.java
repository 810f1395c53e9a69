/*
 * Exception that ends a JAX-RS request with a 404 response whose body is an ErrorCollection and
 * whose cache control forbids caching. Every constructor goes through createResponse, and the
 * forms without a collection send an empty one.
 */
package com.garbelia.jira.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class NotFoundWebException extends WebApplicationException {
    public NotFoundWebException() {
        this(ErrorCollection.of());
    }

    /**
     * Attaches the cause to the exception while the response body is an empty collection.
     */
    public NotFoundWebException(Throwable cause) {
        super(cause, createResponse(ErrorCollection.of()));
    }

    public NotFoundWebException(ErrorCollection errors) {
        super(createResponse(errors));
    }

    public NotFoundWebException(Throwable cause, ErrorCollection errors) {
        super(cause, createResponse(errors));
    }
    
    private static Response createResponse(ErrorCollection errors) {
        return Response
                .status(Response.Status.NOT_FOUND)
                .entity(errors)
                .cacheControl(CacheControl.never())
                .build();
    }
    
}
