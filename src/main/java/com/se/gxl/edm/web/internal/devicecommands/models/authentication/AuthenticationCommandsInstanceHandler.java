/*
 * Runs authentication commands against the Forum service, with executeAuthenticationCommand
 * dispatching by command name. For a password change it reads both passwords from the request
 * parameters and records a ChangePasswordCommandHistoric in the history list. It then calls the
 * Forum change-password service with the caller's username and role and updates the record from
 * the result. The caller's handler gets the record id once the service call ends. For an unknown
 * name or missing passwords it instead gets an EdmException carrying 404 or 400.
 */
package com.se.gxl.edm.web.internal.devicecommands.models.authentication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.devicecommands.CommandsHelper;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoricList;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

public class AuthenticationCommandsInstanceHandler {

	private static final Logger LOG = LoggerFactory.getLogger(AuthenticationCommandsInstanceHandler.class);
	
	/**
	 * Keys expected by the Forum service; ChangePasswordRequest uses the same keys.
	 */
	public static final String FORUM_OLD_PSW_PARAM = "old_password";
	public static final String FORUM_NEW_PSW_PARAM = "new_password";

	private ForumService consumerHelper;

	/**
	 * Instances come only from the static factory, each wrapping the given ForumService.
	 */
	private AuthenticationCommandsInstanceHandler(ForumService consumerHelper) {
		this.consumerHelper = consumerHelper;
	}

	/**
	 *
	 * @return The AuthenticationCommandsInstanceHandler object
	 */
	public static AuthenticationCommandsInstanceHandler getAuthenticationCommandsInstanceHandler(ForumService consumerHelper) {
		return new AuthenticationCommandsInstanceHandler(consumerHelper);
	}
	
	public void executeAuthenticationCommand(String commandName, JsonArray commandParameters, CommandHistoricList historicListData, 
			EdmOptions options, Handler<AsyncResult<String>> handler) {
		
		if("AUTHENT_CHANGEPASSWORD".equals(commandName)) {
			this.handleChangePassword(commandParameters, historicListData, options, handler);
		}
		else{
			// Only AUTHENT_CHANGEPASSWORD is handled here; any other name fails with 404.
			handler.handle(
					Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	private void handleChangePassword(JsonArray commandParameters, CommandHistoricList historicListData, EdmOptions options,
													Handler<AsyncResult<String>> handler) {
		String oldCredentials = EdmToForumHelper.getCommandParameterValueInParameterList("oldPassword", commandParameters);
		String newCredentials = EdmToForumHelper.getCommandParameterValueInParameterList("newPassword", commandParameters);
		// If either value is null, for example because the parameter is absent from the list, the
		// request fails with 400 before anything is recorded or sent.
		if(oldCredentials == null || newCredentials == null) {
			LOG.error("Body does not contains old or new password");
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
		}
		else{
			ChangePasswordCommandHistoric executedCommand = new ChangePasswordCommandHistoric(oldCredentials, newCredentials);
			// The record is added before the service call, so a history query made meanwhile shows
			// it as running. Without a list the command still runs but is not recorded.
			if(historicListData != null) {
				historicListData.addCommandInHistoric(executedCommand);
			}
			this.changePasswordForumService(oldCredentials, newCredentials, options, executedCommand)
				.onComplete(res -> {
					// Reached on every outcome because the returned future always succeeds.
					// Whether the change worked is read from the record, not from this result.
					handler.handle(Future.succeededFuture(executedCommand.getId()));
				});
		}
	}

	private Future<Void> changePasswordForumService(String oldPasswordBase64, String newPasswordBase64, 
			EdmOptions options, ChangePasswordCommandHistoric newExecutedCommand) {

		return this.consumerHelper.invokeService(
			new ServiceRequest(
					IoTModelIds.AUTHENTICATION_CHANGE_PASSWORD_SERVICE.getId(),
					new JsonObject().put(FORUM_OLD_PSW_PARAM, oldPasswordBase64).put(FORUM_NEW_PSW_PARAM, newPasswordBase64),
					options.getUsername(), options.getRole()))
		.onComplete(ar -> {
			// Marks the record through CommandsHelper when the call fails or Forum classes the
			// response status as an error. Otherwise the record stops running and keeps its
			// default "OK" code. The succeeded check comes first, so getStatus is reached only on
			// a completed call.
			if (!ar.succeeded() || ForumStatusEnum.isErrorCode(ar.result().getStatus())) {
				// On a failed call result() is null, so the status is replaced by "with no
				// details".
				LOG.error("Call to Forum Authentication change password service has returned an error: {0}", ar.result()!= null ? ar.result().getStatus(): "with no details");
				CommandsHelper.updateExecutedCommandError(newExecutedCommand, ar);
			}
			else{
				newExecutedCommand.setRunning(false);
			}
		}).transform(complete -> {
			// Discards the outcome, so the returned future always succeeds once the service call
			// ends.
			return Future.succeededFuture();
		});
	}


}
