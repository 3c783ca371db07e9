/*
 * Runs the shared forum service collection as a verticle in the edge_application scope. start
 * takes the singleton, connects to the forum, then connects the forum service, and completes the
 * start promise only when both steps succeed; a failure in either step fails it.
 */
package com.se.iotbridge.forum;

import com.se.gxl.forum.service.ForumService;

import io.vertx.core.Promise;

public class ForumServiceCollectionVerticle extends ForumVerticle {
    ForumServiceCollection forumServiceCollection;

    @Override
    protected String getForumScope() {
        return "edge_application";
    }

    @Override
    protected ForumService getForumService() {
        return forumServiceCollection;
    }

    @Override
    public void start(final Promise<Void> startPromise) throws Exception {
        Promise<Void> connectPromise = Promise.promise();
        forumServiceCollection = ForumServiceCollection.getBaseForumService();
        connectToForum(connectPromise);
        connectPromise
                .future()
                .compose(v -> connectForumService())
                .onSuccess(handler -> startPromise.complete())
                .onFailure(startPromise::fail);
    }
}
