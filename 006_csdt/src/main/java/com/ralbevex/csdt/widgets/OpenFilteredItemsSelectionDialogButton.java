/*
 * Asks a subclass for a filtered selection dialog on the given shell, gives it the title passed at
 * construction and opens it whenever this button's dialog is to be shown.
 */
package com.ralbevex.csdt.widgets;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

/**
 * A button widget that launches a selection dialog for a given button
 * 
 */
public abstract class OpenFilteredItemsSelectionDialogButton extends DialogButton {

    private String title;

    public OpenFilteredItemsSelectionDialogButton(final Button button, final String title) {
        super(button);
        this.title = title;
    }

    @Override
    protected void openDialog(final Shell shell) {
        final FilteredItemsSelectionDialog dialog = newFilteredItemsSelectionDialog(shell);
        dialog.setTitle(title);
        dialog.open();
    }

    protected abstract FilteredItemsSelectionDialog newFilteredItemsSelectionDialog(final Shell shell);

}
