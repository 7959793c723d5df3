/*
 * Wraps a Supplier as a Runnable, for example for Display.syncExec, and keeps its result for a
 * later get.
 */
package com.ralbevex.csdt.util;

import java.util.function.Supplier;

public class RunnableSupplier<T> implements Runnable, Supplier<T> {

    private final Supplier<T> supplier;
    /**
     * Null until run is called; get never calls the supplier itself.
     */
    private T value;

    public static <E> RunnableSupplier<E> from(Supplier<E> supplier) {
        return new RunnableSupplier<E>(supplier);
    }

    private RunnableSupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    // implements Supplier<T>
    public T get() {
        return value;
    }

    @Override
    // implements Runnable
    public void run() {
        value = supplier.get();
    }
}
