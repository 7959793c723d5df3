/*
 * Builds a modal, titled shell over the shell of a KeyValuePairTable's parent, and fills it in a
 * fixed order when show is called: subclass widgets from createUI, then an OK and a Cancel push
 * button, then the initButtons hook, then pack and open. Button enablement starts from
 * checkOkEnabled and checkCancelEnabled, and both buttons dispose the shell through ok and cancel,
 * which subclasses may override. The shell and the table are fixed at construction and reach
 * subclasses through getShell and getTable.
 */
package com.ralbevex.csdt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides a simple encapsulation for creating an uniform look
 * and feel for all KeyValuePairTable related dialogs. 
 * 
 *
 * @param <T> type being managed
 */
public abstract class KeyValuePairDialog<T> extends Dialog {

    /**
     * Own shell of this dialog, created once in the constructor; everything show adds goes into
     * it, and ok or cancel dispose it.
     */
    private final Shell inserDialog;
    private final KeyValuePairTable<T> table;
    private Button ok;
    private Button cancel;

    public KeyValuePairDialog(final KeyValuePairTable<T> table) {
        super(table.getParent().getShell());
        this.table = table;
        final Composite parent = table.getParent();
        inserDialog = createDialogShell(parent.getShell());
    }

    /**
     * The new shell opens 100 pixels right of and 300 pixels below the parent shell's top-left
     * corner, is never smaller than 340 by 110, and lays out its children in two grid columns.
     */
    private Shell createDialogShell(final Composite parent) {
        final Shell shell = parent.getShell();
        final Shell dialogShell = new Shell(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        dialogShell.setText("Key Value");
        dialogShell.setMinimumSize(340, 110);
        dialogShell.setLocation(shell.getLocation().x + 100, shell.getLocation().y + 300);

        final GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        dialogShell.setLayout(layout);

        return dialogShell;
    }

    public Shell getShell() {
        return inserDialog;
    }

    public KeyValuePairTable<T> getTable() {
        return table;
    }

    public abstract void createUI();

    public abstract void initButtons(Button okButton, Button cancelButton);

    /**
     * An override that still wants the dialog to close must dispose the shell, for example by
     * calling this method.
     */
    public void ok() {
        inserDialog.dispose();
    }

    public void cancel() {
        inserDialog.dispose();
    }

    /**
     * Null until show has run, since the button is created there.
     */
    public Button okButton() {
        return ok;
    }

    public Button cancelButton() {
        return cancel;
    }

    /**
     * Returns right after opening the shell and does not wait for the user to press a button.
     */
    public final void show() {
        createUI();
        GridData data = new GridData();
        data.horizontalSpan = 1;

        ok = new Button(inserDialog, SWT.PUSH);
        ok.setEnabled(checkOkEnabled());
        ok.setLayoutData(data);
        ok.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                ok();
            }
        });

        cancel = new Button(inserDialog, SWT.PUSH);
        cancel.setEnabled(checkCancelEnabled());
        cancel.setLayoutData(data);
        cancel.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                cancel();
            }
        });
        // Called after both buttons exist, so subclasses can give them text and extra listeners.
        initButtons(okButton(), cancelButton());

        // the escape key must not close the dialog
        inserDialog.addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = false;
                }
            }
        });
        inserDialog.pack();
        inserDialog.open();
    }

    public boolean checkOkEnabled() {
        return false;
    }

    public boolean checkCancelEnabled() {
        return true;
    }

}
