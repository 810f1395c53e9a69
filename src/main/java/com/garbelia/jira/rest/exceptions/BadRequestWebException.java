/*
 * Exception that ends a JAX-RS request with a 400 response whose body is an ErrorCollection and
 * whose cache control forbids caching. Every constructor goes through createResponse, and the
 * forms without a collection send an empty one.
 */
package com.garbelia.jira.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class BadRequestWebException extends WebApplicationException {
    public BadRequestWebException() {
        this(ErrorCollection.of());
    }

    public BadRequestWebException(Throwable cause) {
        super(cause, createResponse(ErrorCollection.of()));
    }

    public BadRequestWebException(ErrorCollection errors) {
        super(createResponse(errors));
    }

    /**
     * The cause stays on the exception while the client sees only the collection.
     */
    public BadRequestWebException(Throwable cause, ErrorCollection errors) {
        super(cause, createResponse(errors));
    }
    
    private static Response createResponse(ErrorCollection errors) {
        return Response
                .status(Response.Status.BAD_REQUEST)
                .entity(errors)
                .cacheControl(CacheControl.never())
                .build();
    }
}
