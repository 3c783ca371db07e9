package com.se.gxl.forum.web.internal;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;

import io.vertx.ext.web.RoutingContext;

import java.util.List;
import java.util.Optional;

/**
 * Contains common parameter parsing helpers used in forum http configurators
 */
public class ForumToHttpHelpers
{
    /**
     * Disabled constructor.
     */
    private ForumToHttpHelpers()
    {
    }

    /**
     * Helper method used to get relation inclusion code (rel) from query params
     * @param context HTTP request context.
     * @return relation, the default relation if no query parameter is present, empty if the parameter is invalid.
     */
    public static Optional<Relation> getRelationInclusionCode(final RoutingContext context)
    {
        // The three helpers share one contract. An empty Optional means the response has already
        // been ended with an error, so the caller must not write to it again.
        final List<String> relationParams = context.queryParam("rel");

        // A repeated parameter, such as rel=a&rel=b, is rejected rather than resolved by picking
        // one value.
        if (relationParams.size() > 1)
        {
            context.response()
                .setStatusCode(ForumStatusEnum.STD_ERR_INVALID_RELATION_PARAM.getHttpCode())
                .end(new Response(ForumStatusEnum.STD_ERR_INVALID_RELATION_PARAM.getStatusName()).toJson().encodePrettily());
           return Optional.empty();
        }

        if (relationParams.isEmpty())
        {
            return Optional.of(Relation.getDefaultRelation());
        }

        try
        {
            // getRelation reports an unknown value by throwing IllegalArgumentException, which is
            // answered with the same error as a repeated parameter.
            return Optional.of(Relation.getRelation(relationParams.get(0)));
        }
        catch (IllegalArgumentException exception)
        {
            context.response()
                .setStatusCode(ForumStatusEnum.STD_ERR_INVALID_RELATION_PARAM.getHttpCode())
                .end(new Response(ForumStatusEnum.STD_ERR_INVALID_RELATION_PARAM.getStatusName()).toJson().encodePrettily());
            return Optional.empty();
        }
    }

    /**
     * Gets the reference export flag value from query param.
     * @param context request context
     * @return flag ref value as boolean, default = true.
     */
    public static Optional<Boolean> getReferenceParam(final RoutingContext context)
    {
        final List<String> refAsListOfString = context.queryParam("ref");

        // A repeated ref parameter gets the same error response as an invalid value.
        if (refAsListOfString.size() > 1)
        {
            context.response()
            .setStatusCode(ForumStatusEnum.STD_ERR_INVALID_REFERENCES_PARAM.getHttpCode())
            .end(new Response(ForumStatusEnum.STD_ERR_INVALID_REFERENCES_PARAM.getStatusName()).toJson().encodePrettily());
           return Optional.empty();
        }
        else if (refAsListOfString.isEmpty())
        {
            /* Default value */
            return Optional.of(true);
        }

        final String refAsString = refAsListOfString.get(0);
        // Only the exact lowercase strings "true" and "false" are accepted. Boolean.parseBoolean
        // alone would turn "1" into false and "TRUE" into true; here both are rejected.
        if ("true".equals(refAsString) || "false".equals(refAsString))
        {
            return Optional.of(Boolean.parseBoolean(refAsString));
        }
        else
        {
            context.response()
            .setStatusCode(ForumStatusEnum.STD_ERR_INVALID_REFERENCES_PARAM.getHttpCode())
            .end(new Response(ForumStatusEnum.STD_ERR_INVALID_REFERENCES_PARAM.getStatusName()).toJson().encodePrettily());
           return Optional.empty();
        }
    }

    /**
     * Gets the limit param value.
     * @param context request context
     * @return limit value as integer.
     */
    public static Optional<Integer> getLimitParam(final RoutingContext context)
    {
        final List<String> limitAsListOfString = context.queryParam("limit");

        // A repeated limit is rejected. A missing limit defaults to 25.
        if (limitAsListOfString.size() > 1)
        {
            context.response()
            .setStatusCode(ForumStatusEnum.STD_ERR_INVALID_LIMIT_PARAM.getHttpCode())
            .end(new Response(ForumStatusEnum.STD_ERR_INVALID_LIMIT_PARAM.getStatusName()).toJson().encodePrettily());
           return Optional.empty();
        }
        else if (limitAsListOfString.isEmpty())
        {
            /* Default limit number of item */
            return Optional.of(Integer.valueOf(25));
        }

        try
        {
            // There is no range check, so "0" or "-5" is returned as is. Values outside the int
            // range throw NumberFormatException and are rejected.
            return Optional.of(Integer.valueOf(limitAsListOfString.get(0)));
        }
        catch (final NumberFormatException exc)
        {
            context.response()
            .setStatusCode(ForumStatusEnum.STD_ERR_INVALID_LIMIT_PARAM.getHttpCode())
            .end(new Response(ForumStatusEnum.STD_ERR_INVALID_LIMIT_PARAM.getStatusName()).toJson().encodePrettily());
           return Optional.empty();
        }
    }
}
