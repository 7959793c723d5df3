/*
 * Single-slot holder, written from a handler's UI-thread lambda and read by the same handler once
 * the progress run has finished; each execute call makes a fresh instance, which is never reset.
 */
package com.ralbevex.csdt.toolbar.handlers;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * A supplier/consumer pair that holds a dialog created inside a modal
 * runnable so it can be opened afterwards.
 */
class DialogContainer implements Supplier<WizardDialog>, Consumer<WizardDialog> {
    /**
     * Null until accept runs; the handlers treat null as the wizard having declined to show.
     */
    private WizardDialog dialog;

    @Override
    public void accept(WizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public WizardDialog get() {
        return this.dialog;
    }
}
