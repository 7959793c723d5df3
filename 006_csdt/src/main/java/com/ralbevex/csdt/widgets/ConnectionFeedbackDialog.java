/*
 * Shows modal message dialogs about server connectivity, titled and iconed as either success or
 * error. The static helpers build a dialog with either a single OK button or a Yes/No pair. That
 * button set comes from a Consumer, which createButtonsForButtonBar calls with the dialog and its
 * button bar, so the buttons are chosen per call rather than by subclassing.
 */
package com.ralbevex.csdt.widgets;

import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConnectionFeedbackDialog extends MessageDialog {
    private static final String TITLE_SUCCESS = "Success";

    private static final String TITLE_ERROR = "Error!";

    /**
     * A single default OK button; its id is what open() returns when it is pressed.
     */
    private static final Consumer<ButtonProviderArgs> BUTTONS_INFO = 
            (args) -> args.context.createButton(args.parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    
    /**
     * Yes maps to OK_ID and No to CANCEL_ID, so prompt can compare the result against OK_ID.
     */
    private static final Consumer<ButtonProviderArgs> BUTTONS_PROMPT =
            (args) -> {
                args.context.createButton(args.parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);
                args.context.createButton(args.parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
            };
    
    /**
     * Bundles the dialog and its button bar so that a single-argument Consumer can call the
     * dialog's createButton.
     */
    private static class ButtonProviderArgs {
        Composite parent;
        ConnectionFeedbackDialog context;
        static ButtonProviderArgs create(ConnectionFeedbackDialog context, Composite parent) {
            ButtonProviderArgs args = new ButtonProviderArgs();
            args.parent = parent;
            args.context = context;
            return args;
        }
    }

    private Consumer<ButtonProviderArgs> buttonProvider;

    /**
     * The base class is given an empty label array because the buttons come only from
     * buttonProvider.
     */
    public ConnectionFeedbackDialog(Shell parentShell, boolean success, String message, Consumer<ButtonProviderArgs> buttonProvider) {
        super(parentShell, success ? TITLE_SUCCESS : TITLE_ERROR, success ? Images.IMG_STATUS_AVAILABLE
                : Images.IMG_STATUS_UNAVAILABLE, message, MessageDialog.NONE, new String[] {}, 0);
        this.message = message;
        this.buttonProvider = buttonProvider;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        ButtonProviderArgs args = ButtonProviderArgs.create(this, parent);
        buttonProvider.accept(args);
    }

    /**
     * Returns false when the response carries an entity; otherwise shows the offline message and
     * returns true, so callers can test the result to stop.
     */
    public static boolean noConnection(Shell shell, AccessResponse<?> response) {
        if (response.hasEntity()) {
            return false;
        } else {
            noConnection(shell);
            return true;
        }
    }
    
    /**
     * Returns false when the response has an entity; otherwise asks whether to go online and
     * returns the user's answer.
     */
    public static boolean goOnline(Shell shell, AccessResponse<?> response) {
        if (response.hasEntity()) {
            return false;
        } else {
            return goOnline(shell);
        }
    }
    
    public static int noConnection(Shell shell) {
        return show(shell, false, "The project is currently offline");
    }
    
    public static int show(Shell shell, boolean success, String message) {
        return open(shell, success, message, BUTTONS_INFO);
    }
    
    public static boolean goOnline(Shell shell) {
        return prompt(shell, false, Constants.CONFIRM_GOING_ONLINE);
    }
    
    /**
     * True only when Yes is pressed; No or closing the dialog returns another code, which gives
     * false.
     */
    public static boolean prompt(Shell shell, boolean success, String message) {
        return open(shell, success, message, BUTTONS_PROMPT) == IDialogConstants.OK_ID;
    }
    
    /**
     * Opens the dialog modally and returns the id of the pressed button.
     */
    private static int open(Shell shell, boolean success, String message, Consumer<ButtonProviderArgs> buttonProvider) {
        return new ConnectionFeedbackDialog(shell, success, message, buttonProvider).open();
    }

}
