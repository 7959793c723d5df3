/*
 * Base of the holders of data a wizard or dialog fetches from the server for a project. Each fetch
 * call asks the server through its supplier and hands the entity, with the holder, to its setter;
 * the fetches run in order and stop at the first response without an entity, after which the
 * holder is no longer reachable and the optional failure callback has run.
 */
package com.ralbevex.csdt.server;

import com.ralbevex.csdt.valueobject.ProjectId;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class ServerData<S extends ServerData<S>> {

    private final ProjectId project;
    private boolean reachable = true;

    protected ServerData(ProjectId project) {
        this.project = project;
    }

    protected abstract S self();

    public ProjectId project() {
        return project;
    }

    public boolean isReachable() {
        return reachable;
    }

    public <V> S fetch(Supplier<AccessResponse<V>> fetcher, Function<DataSetter<S, V>, S> setter) {
        return fetch(fetcher, setter, null);
    }

    public <V> S fetch(Supplier<AccessResponse<V>> fetcher, Function<DataSetter<S, V>, S> setter, Runnable onFailure) {
        if (!reachable) {
            return self();
        }
        AccessResponse<V> response = fetcher.get();
        if (!response.hasEntity()) {
            reachable = false;
            if (onFailure != null) {
                onFailure.run();
            }
            return self();
        }
        return setter.apply(new DataSetter<S, V>(self(), response.entity()));
    }

    /**
     * The holder and the fetched value, as handed to a fetch's setter.
     */
    public static final class DataSetter<S, V> {
        private final S self;
        private final V value;

        DataSetter(S self, V value) {
            this.self = self;
            this.value = value;
        }

        public S self() {
            return self;
        }

        public V value() {
            return value;
        }
    }
}
