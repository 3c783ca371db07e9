/*
 * Static helpers for the EDM HTTP routes: building an EdmOptions from the authenticated user and
 * the Authorization header, and debug-logging each incoming request under a feature prefix.
 * traceRequestInRouting is meant to sit in a route chain, where it logs the request and then hands
 * it to the next handler.
 */
package com.se.gxl.edm.helpers;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.ext.auth.User;
import io.vertx.ext.web.RoutingContext;

public class EdmConfiguratorHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(EdmConfiguratorHelper.class);
	
	private EdmConfiguratorHelper() {
		// no instances
	}
	public static final String EDM_VERSION_ENVIRONMENT_PATH = "EDM_VERSION";
	
	public static final String EDM_BASE_PATH = "/em-edm";

	private static final String HTTP_AUTHORIZATION_HEADER = "Authorization";

	public static final String LOGS_PREFIX_AUTHENTICATION = "Authentication";
	public static final String LOGS_PREFIX_EDM_FW_UPLOAD = "EDM FW upload";
	public static final String LOGS_PREFIX_FORUM = "Forum";
	public static final String LOGS_PREFIX_TI922 = "TI922";
	
	/**
	 * With no authenticated user, username and role stay null, but the Authorization header is
	 * still read from the request and passed on.
	 */
	public static EdmOptions getEdmOptionsFromContext(final RoutingContext routingContext) {
		String userName = null;
		Integer role = null;
		final User user = routingContext.user();
		if (user != null) {
			// The username comes from the principal's "sub" value and the role from its "roles"
			// value.
			userName = user.principal().getString("sub");
			role = user.principal().getInteger("roles");
		}
		return new EdmOptions(userName, role, routingContext.request().getHeader(HTTP_AUTHORIZATION_HEADER));
	}

	public static void traceRequest(String requestPrefix, RoutingContext context) {
		// Checking the level first means the method name and URI are only read when debug output
		// will actually be written.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("{0} Request triggered: {1} {2}", requestPrefix, context.request().method().name(), context.request().uri());
		}
	}
	

	public static void traceRequestInRouting(String requestPrefix, RoutingContext context) {
		// Pausing holds back body data while the next handlers run, so nothing is emitted before
		// they register their own body handlers; resume then releases it.
		context.request().pause();
		traceRequest(requestPrefix, context);
		context.next();
		context.request().resume();
	}
	
}
