/*
 * Reads and writes proxy networking settings through the inherited forumRepository. Reads turn
 * repository responses into TransferProtocol or ForumElement objects, and writes turn typed values
 * back into JSON payloads. Every public method returns a Vert.x Future, and each failure is passed
 * to tryToRecover together with the id of the object that was read or written. Write methods treat
 * a null input as a no-op that succeeds without calling the repository. The two activation-mode
 * objects use fixed ids, while the transfer protocol id is supplied by the caller.
 */
package com.se.gxl.forum.service.networking;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.networking.models.proxy.TransferProtocol;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;

public class ProxyForumService extends GenericForumService {

    private final static Logger LOG = LoggerFactory.getLogger(ProxyForumService.class);

    /**
     * Private so instances come only from create; the ForumService is handed straight to
     * GenericForumService.
     */
    private ProxyForumService(ForumService forumService) {
        super(forumService);
    }

    public static ProxyForumService create(ForumService forumService) {
        return new ProxyForumService(forumService);
    }

    /**
     * Copies element values of the object named by settingsId into a new TransferProtocol. The
     * casts expect address to be a String, port an Integer and non_proxy_hosts a JsonArray. A
     * value of another type throws ClassCastException inside map, which fails the future and so
     * reaches tryToRecover.
     */
    public Future<TransferProtocol> readTransferProtocolSettings(String settingsId, ForumOptions forumOptions) {
        LOG.debug("Read proxy http(s) settings.");

        return forumRepository.readObject(new ReadRequest(settingsId, null, Relation.NONE_RELATION, forumOptions))
                .map(forumResponse -> {
                    TransferProtocol transferProtocol = new TransferProtocol();

                    transferProtocol.address = (String) forumResponse.getElementValue("address");
                    transferProtocol.port = (Integer) forumResponse.getElementValue("port");

                    final JsonArray hosts = (JsonArray) forumResponse.getElementValue("non_proxy_hosts");
                    // A missing host list becomes an empty list so callers can iterate it
                    // directly, while every other absent field stays null.
                    transferProtocol.nonProxyHosts = hosts != null ? hosts.getList() : new ArrayList<>();

                    transferProtocol.authenticationMode = (String) forumResponse.getElementValue("authentication_mode");
                    transferProtocol.userLogin = (String) forumResponse.getElementValue("user_login");
                    transferProtocol.userPassword = (String) forumResponse.getElementValue("user_pwd");

                    return transferProtocol;
                }).recover(t -> tryToRecover(t, settingsId));
    }

    /**
     * Reads the HTTP activation mode object by its fixed id and converts it with
     * buildStringForumElement, the same conversion the HTTPS read uses.
     */
    public Future<ForumElement<String>> readProxyHttpActivationMode(ForumOptions forumOptions) {
        LOG.debug("Read proxy http activation mode.");
        return forumRepository.readObject(new ReadRequest("iot.networking.proxy.HttpActivationMode", null, Relation.NONE_RELATION, forumOptions))
                .map(this::buildStringForumElement)
                .recover(t -> tryToRecover(t, "iot.networking.proxy.HttpActivationMode"));
    }

    public Future<ForumElement<String>> readProxyHttpsActivationMode(ForumOptions forumOptions) {
        LOG.debug("Read proxy https activation mode.");

        return forumRepository.readObject(new ReadRequest("iot.networking.proxy.HttpsActivationMode", null, Relation.NONE_RELATION, forumOptions))
                .map(this::buildStringForumElement)
                .recover(t -> tryToRecover(t, "iot.networking.proxy.HttpsActivationMode"));
    }

    /**
     * Unlike readTransferProtocolSettings, this reads top-level attributes through getAttribute
     * rather than element values. An absent enum becomes an empty list, while an absent locked,
     * mode, name or value stays null because casting null succeeds.
     */
    private ForumElement<String> buildStringForumElement(ResponseWithObject forumResponse) {
        final ForumElement<String> forumElement = new ForumElement<>();
        final JsonArray enumJsonArray = (JsonArray) forumResponse.getAttribute("enum");
        forumElement.valuesEnum = enumJsonArray != null ? enumJsonArray.getList() : new ArrayList<>();
        forumElement.locked = (Boolean) forumResponse.getAttribute("locked");
        forumElement.mode = (String) forumResponse.getAttribute("mode");
        forumElement.name = (String) forumResponse.getAttribute("name");
        forumElement.value = (String) forumResponse.getAttribute("value");
        return forumElement;
    }

    public Future<Void> writeHttpActivationMode(Boolean value, ForumOptions forumOptions) {
        final Future<Void> patchResult;

        // A null value means there is nothing to change, so the method returns an
        // already-succeeded future and skips the write.
        if (value == null) {
            LOG.warn("Value is null - Aborting update of http activation mode");
            patchResult = Future.succeededFuture();
        } else {
            LOG.debug("Write {0} on proxy http activation mode.", value);
            // The Boolean is sent as a string, so true becomes {"value":"Enabled"}; compose drops
            // the repository's result so callers only see success or failure.
            patchResult = forumRepository.writeObject(new WriteRequest("iot.networking.proxy.HttpActivationMode",
                            new JsonObject().put("value", Boolean.TRUE.equals(value) ? "Enabled" : "Disabled"), forumOptions))
                    .<Void>compose(updated -> Future.succeededFuture())
                    .recover(t -> tryToRecover(t, "iot.networking.proxy.HttpActivationMode"));
        }

        return patchResult;
    }

    public Future<Void> writeHttpsActivationMode(Boolean value, ForumOptions forumOptions) {
        final Future<Void> patchResult;

        if (value == null) {
            LOG.warn("Value is null - Aborting update of https activation mode");
            patchResult = Future.succeededFuture();
        } else {
            LOG.debug("Write {0} on https activation mode.", value);
            // Same mapping as the HTTP write: false gives {"value":"Disabled"}.
            final JsonObject param = new JsonObject().put("value", Boolean.TRUE.equals(value) ? "Enabled" : "Disabled");
            patchResult = forumRepository.writeObject(new WriteRequest("iot.networking.proxy.HttpsActivationMode", param, forumOptions))
                    .<Void>compose(updated -> Future.succeededFuture())
                    .recover(t -> tryToRecover(t, "iot.networking.proxy.HttpsActivationMode"));
        }
        return patchResult;
    }

    public Future<Void> writeProxyTransferProtocol(String settingsId, TransferProtocol transferProtocol, ForumOptions forumOptions) {
        final Future<Void> patchResult;

        if (transferProtocol == null) {
            LOG.warn("Protocol is null - Aborting update of proxy transfer protocol");
            patchResult = Future.succeededFuture();
        } else {
            // The debug message is built only when debug logging is on, so toString on a protocol
            // that may hold credentials is skipped otherwise.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Write {0} on proxy http(s) settings.", LOG.obfuscatePassword(transferProtocol.toString()));
            }

            final JsonObject param = buildProxyTransferProtocolJSON(transferProtocol);

            patchResult = forumRepository.writeObject(new WriteRequest(settingsId, param, forumOptions))
                    .<Void>compose(updated -> Future.succeededFuture())
                    .recover(t -> tryToRecover(t, settingsId));
        }
        return patchResult;
    }

    private JsonObject buildProxyTransferProtocolJSON(TransferProtocol transferProtocol) {
        final JsonObject jsonObject = new JsonObject();
        final JsonObject elements = new JsonObject();
        jsonObject.put("elements", elements);

        if (transferProtocol.address != null) {
            elements.put("address", new JsonObject().put("value", transferProtocol.address));
        }
        if (transferProtocol.port != null) {
            elements.put("port", new JsonObject().put("value", transferProtocol.port));
        }
        if (transferProtocol.nonProxyHosts != null) {
            elements.put("non_proxy_hosts", new JsonObject().put("value", transferProtocol.nonProxyHosts));
        }
        if (transferProtocol.authenticationMode != null) {
            elements.put("authentication_mode", new JsonObject().put("value", transferProtocol.authenticationMode));
            // credentials are only sent when authentication is enabled
            if ("Enabled".equals(transferProtocol.authenticationMode)) {
                if (transferProtocol.userLogin != null) {
                    elements.put("user_login", new JsonObject().put("value", transferProtocol.userLogin));
                }
                if (transferProtocol.userPassword != null) {
                    elements.put("user_pwd", new JsonObject().put("value", transferProtocol.userPassword));
                }
            }
        }
        // When every field is null the result is {"elements":{}}, and it is still written.
        return jsonObject;
    }
}
