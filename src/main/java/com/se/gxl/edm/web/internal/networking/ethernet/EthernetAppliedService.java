package com.se.gxl.edm.web.internal.networking.ethernet;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.forum.service.ForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

/**
 * Acc&egrave;s aux information sur la configuration Ethernet <b>actuelle</b> en lecture seule.
 * <p>
 * Classe instanci&eacute;e depuis la classe {@link EthernetEdmService}. R&eacute;cup&egrave;re les informations sur les ports Ethernet
 * (le statut et l'adresse MAC) &agrave; partir d'autres instances de service Forum. La classe {@link Ethernet}
 * explique la logique mise en &oelig;uvre.
 */
public class EthernetAppliedService extends Ethernet {
    /**
     * Instances are created only through create.
     */
    private EthernetAppliedService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    public static EthernetAppliedService create(ForumService consumerHelper) {
        return new EthernetAppliedService(consumerHelper);
    }

    /**
     * The running configuration is read-only; every write is refused with 404 and no call is made
     * to Forum.
     */
    @Override public Future<Void> updateSettings(String mode, EdmOptions options) {
        return Future.failedFuture(
                new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Impossible to update on applied settings.")
        );
    }
}
