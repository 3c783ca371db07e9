package com.se.gxl.forum.api.communication.request;

/**
 * Caller identity shared by the request builders; each setter returns the concrete builder so
 * calls can be chained.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T>> {
    protected String user;
    protected Integer roles;

    /**
     * The cast is sound only when T is the subclass itself, as in ReadBuilder extends
     * BaseBuilder<ReadBuilder>.
     */
    @SuppressWarnings("unchecked")
    public T setUser(String user) {
        this.user = user;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setRoles(Integer roles) {
        this.roles = roles;
        return (T) this;
    }
}
