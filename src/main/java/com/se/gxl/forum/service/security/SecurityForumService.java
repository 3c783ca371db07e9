/*
 * Wraps security-related calls as forum repository requests. Each method builds a ServiceRequest
 * or ReadRequest from a model id in IoTModelIds, hands it to the inherited forumRepository and
 * returns the resulting Vert.x future. Only the authentication login call rewraps failures,
 * turning the cause into a ForumException. Only the wireless state read reshapes its response,
 * pulling one element into a WirelessProtocolState. Instances come from the static create factory,
 * and no method keeps state between calls.
 */
package com.se.gxl.forum.service.security;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumException;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.security.model.WirelessProtocolState;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public final class SecurityForumService extends GenericForumService {
	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityForumService.class);
	/**
	 * Element name looked up in the secure wireless information read response; its element becomes
	 * the WirelessProtocolState payload.
	 */
	private static final String WIRELESS_PROTOCOLS_STATE = "wireless_protocols_state";

	/**
	 * Private, so instances are made only through create; the ForumService is passed up to
	 * GenericForumService.
	 */
	private SecurityForumService(final ForumService forumService) {
		super(forumService);
	}

	public static SecurityForumService create(final ForumService forumService) {
		return new SecurityForumService(forumService);
	}

	public Future<ResponseWithServiceReturn> invokeUserLoginInformation(final JsonObject jo, final ForumOptions options) {
		LOGGER.trace("Invoke user login information service.");

		// The caller's JSON is sent unchanged as the service input, and the repository future is
		// returned as is, so a failure keeps its original cause.
		return forumRepository.invokeService(new ServiceRequest(IoTModelIds.USER_MANAGEMENT_USER_LOGIN_INFORMATION_SERVICE.getId(), jo, options));
	}

	public Future<ResponseWithServiceReturn> invokeAuthenticationUserLoginService(final JsonObject jo, final ForumOptions options) {
		final Promise<ResponseWithServiceReturn> responseWithServiceReturnPromise = Promise.promise();
		LOGGER.trace("Invoke authentication user login service.");
		// Uses the callback form and completes a separate promise. A failed invocation then
		// surfaces as a ForumException wrapping the original cause, while a success passes the
		// repository result through untouched.
		forumRepository.invokeService(new ServiceRequest(IoTModelIds.AUTHENTICATION_USER_LOGIN_SERVICE.getId(), jo, options), ar -> {
			if (ar.succeeded()) {
				responseWithServiceReturnPromise.complete(ar.result());
			} else {
				responseWithServiceReturnPromise.fail(new ForumException(ar.cause()));
			}
		});

		return responseWithServiceReturnPromise.future();
	}

	public Future<ResponseWithObject> readDefaultUserConfiguration(final ForumOptions options) {
		LOGGER.trace("Read default user login configuration.");

		// Plain read with a null second argument and no relations, so the caller receives the raw
		// ResponseWithObject.
		return forumRepository.readObject(new ReadRequest(IoTModelIds.USER_MANAGEMENT_DEFAULT_USER_CONFIGURATION.getId(), null, Relation.NONE_RELATION, options));
	}

	public Future<WirelessProtocolState> readWirelessProtocolState(final ForumOptions options) {
		LOGGER.trace("Reading secure wireless protocol state.");

		// If the read fails, the mapping is skipped and the failure propagates; on success, the
		// element returned by getElement is wrapped as is.
		return forumRepository.readObject(new ReadRequest(IoTModelIds.SECURE_WIRELESS_INFORMATION.getId(), null, Relation.NONE_RELATION, options)).map(response -> new WirelessProtocolState(response.getElement(WIRELESS_PROTOCOLS_STATE)));
	}
}
