package com.se.gxl.edm.web.internal.networking.ethernet;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.Future;

/**
 * Acc&egrave;s aux information sur la configuration Ethernet en lecture et &eacute;criture.
 * <p>
 * Classe instanci&eacute;e depuis la classe {@link EthernetEdmService}. S'appuie sur la m&eacute;thode de lecture de la classe
 * {@link Ethernet} qui r&eacute;cup&egrave;re les informations sur les ports Ethernet.
 * <p>
 * Permet d'&eacute;crire sur la propri&eacute;t&eacute; mode.
 */
public class EthernetSettingsService extends Ethernet {
    private EthernetSettingsService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    public static EthernetSettingsService create(ForumService consumerHelper) {
        return new EthernetSettingsService(consumerHelper);
    }

    /**
     * Only the mode can be written. The value goes to Forum as given and is not checked here.
     */
    @Override public Future<Void> updateSettings(String mode, EdmOptions options) {
        return this.ethernetForumService.writeMode(mode, options);
    }
}
