/*
 * Records the failure of an executed command on its historic entry. updateExecutedCommandError
 * picks a message from the async outcome, then hands it to updateExecutedCommandErrorWithMessage,
 * which marks the entry as no longer running with error code "NOK".
 */
package com.se.gxl.edm.web.internal.devicecommands;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoric;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.models.ForumException;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.json.JsonObject;

/** Commands Helper class **/
public class CommandsHelper {

	/** Logger instantiation **/
	private static final Logger LOG = LoggerFactory.getLogger(CommandsHelper.class);

	/** Update failed Execution command errored **/
	public static void updateExecutedCommandError(CommandHistoric newExecutedCommand,
			AsyncResult<ResponseWithServiceReturn> errorResponse) {

		// Falls back to "Command: " when the entry or its name is null, so logging still works
		// without an entry.
		final String logPrefix =
				newExecutedCommand != null && newExecutedCommand.getName() != null
						? newExecutedCommand.getName() + ": " : "Command: ";
		String errorMessage;

		// For a failed result, the message comes from the type of the cause.
		if (errorResponse.failed()) {
			if (errorResponse.cause() instanceof EdmException) {
				errorMessage = errorResponse.cause().getMessage();
				LOG.debug("{0} error instance of EDM Exception: {1}", logPrefix, errorMessage);
			}

			else if (errorResponse.cause() instanceof ForumException) {
				// Forum failures report their status name rather than the exception message.
				errorMessage = ((ForumException) errorResponse.cause()).getForumStatus().getStatusName();
				LOG.debug("{0} error coming from Forum: {1}", logPrefix, errorMessage);
			}

			else {
				// Any other cause gets the generic HTTP 500 reason phrase instead of its own
				// message.
				errorMessage = HttpResponseStatus.INTERNAL_SERVER_ERROR.reasonPhrase();
				LOG.debug("{0} error not instance of EDM Exception: {1}", logPrefix, errorMessage);
			}
		}

		else {
			// A succeeded result is still treated as an error here: its status is the default
			// message, replaced only by a non-empty "topic" from the service exception.
			errorMessage = errorResponse.result().getStatus();
			JsonObject serviceException = errorResponse.result().getServiceException();
			if (serviceException != null) {
				final String topicErrorMessage = serviceException.getString("topic");
				if (topicErrorMessage != null && !topicErrorMessage.isEmpty()) {
					errorMessage = topicErrorMessage;
				}
			}
			LOG.debug(logPrefix + "error coming from Forum: " + errorMessage);
		}

		updateExecutedCommandErrorWithMessage(newExecutedCommand, errorMessage);
	}

	/** Update failed Execution command errored with the error message given **/
	public static void updateExecutedCommandErrorWithMessage(CommandHistoric newExecutedCommand,
			String newErrorMessage) {

		// A null entry is silently skipped, so callers may pass one without checking.
		if (newExecutedCommand != null) {
			newExecutedCommand.setRunning(false);
			newExecutedCommand.setErrorCode("NOK");
			newExecutedCommand.setErrorMessage(newErrorMessage);
		}
	}

}
