package com.tellera.radio.elsalvador;

import android.os.Binder;

/** The binder of a service bound in the same process: it hands the client the service itself. */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
