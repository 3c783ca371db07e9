/*
 * Serves device models to the web layer from two sources. The list comes from the forum service
 * and is cut down to IO models that carry only an id and a name. A single model is instead looked
 * up in the static IoModelDatabase. Both paths return Vert.x futures and report failures as
 * EdmException.
 */
package com.se.gxl.edm.web.internal.model;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.model.models.Model;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.ioblocks.IoBlocksForumService;
import com.se.gxl.forum.service.model.models.ForumModel;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.List;
import java.util.stream.Collectors;

public class ModelsService {

    private final IoBlocksForumService ioBlocksForumService;

    /**
     * The forum service is wrapped once here and reused for every list request; instances are made
     * only through create.
     */
    private ModelsService(ForumService consumerHelper) {
        this.ioBlocksForumService = IoBlocksForumService.create(consumerHelper);
    }

    public static ModelsService create(ForumService consumerHelper) {
        return new ModelsService(consumerHelper);
    }

    /**
     * Forum failures are converted through fromForumException. An exception thrown while building
     * the list also fails the mapped future, so it takes the same conversion path.
     */
    public Future<List<Model>> getModels(EdmOptions options) {
        final Promise<List<Model>> mapPromise = Promise.promise();

        ioBlocksForumService
            .getModels(options)
            .map(this::buildIOBlockModels)
            .onSuccess(mapPromise::complete)
            .onFailure(error -> mapPromise.fail(EdmException.fromForumException(error)));

        return mapPromise.future();
    }

    private List<Model> buildIOBlockModels(List<ForumModel> forumModels) {
        return forumModels
            .stream()
            .filter(model -> model.id.contains("io_"))
            .map(this::buildModel)
            .collect(Collectors.toList());
    }

    private Model buildModel(ForumModel forumModel) {
        Model model = new Model(forumModel.id);

        // Listed models carry only id and name; the nulled parts are left out of the JSON
        model.name = forumModel.id.replace(".device", "");
        model.communication = null;
        model.identification = null;
        model.sensor = null;

        return model;
    }

    /**
     * Reads only IoModelDatabase and never calls the forum service. A missing id fails with a 404
     * EdmException whose message names the id.
     */
    public Future<Model> getModel(String modelId) {
        final Model model = IoModelDatabase.getModelById(modelId);

        if (model != null) {
            return Future.succeededFuture(model);
        }

        return Future.failedFuture(
            new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Model " + modelId + " not found")
        );
    }
}
