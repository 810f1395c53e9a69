/*
 * Exception that ends a JAX-RS request with a 403 response, with the ErrorCollection as body and
 * caching disabled; the no-argument form sends an empty collection.
 */
package com.garbelia.jira.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ForbiddenWebException extends WebApplicationException {

    public ForbiddenWebException() {
        this(ErrorCollection.of());
    }

    public ForbiddenWebException(ErrorCollection errors) {
        super(createResponse(errors));
    }

    /**
     * The response is built in the constructor, so status and body are fixed before the exception
     * is thrown.
     */
    private static Response createResponse(ErrorCollection errors) {
        return Response
                .status(Response.Status.FORBIDDEN)
                .entity(errors)
                .cacheControl(CacheControl.never())
                .build();
    }
}
