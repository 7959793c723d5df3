/*
 * Opens a dialog whenever a given button is selected; subclasses supply openDialog, which receives
 * the button's shell to use as parent.
 */
package com.ralbevex.csdt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/*
 * Attaches a dialog to a button: pressing the button opens the dialog.
 */
public abstract class DialogButton {
    
    protected DialogButton(Button button) {        
        this.attachDialogToButton(button);
    }
    
    /**
     * The listener calls openDialog on every selection event of the button.
     */
    private void attachDialogToButton(final Button button) {
        button.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                DialogButton.this.openDialog(button.getShell());
            }
        });
    }
    
    protected abstract void openDialog(Shell shell); //open dialog on button selection
}
