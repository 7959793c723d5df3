/*
 * Shows help content in a browser inside a JFace window titled with the help title, and offers a
 * factory for a "Help" push button that opens that window.
 */
package com.ralbevex.csdt.widgets.sync;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class Help extends Window {

    private final String title;
    private final String content;

    public static Button button(Composite parent, String helpTitle, String helpContent) {
        final Button helpButton = new Button(parent, SWT.PUSH);
        helpButton.setText("Help");
        helpButton.setToolTipText("View Help");
        // One window is created per button here and reused by every click.
        final Help helpWindow = new Help(helpButton.getShell(), helpTitle, helpContent);
        helpButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                helpWindow.open();
            }
        });
        return helpButton;
    }

    public Help(Shell parent, String title, String content) {
        super(parent);
        this.title = title;
        this.content = content;
    }

    @Override
    protected Control createContents(final Composite parent) {
        return createUI(parent);
    }

    private Composite createUI(final Composite parent) {
        final Browser browser = new Browser(parent, SWT.NONE);
        // Sets the title on the window's shell, which the browser shares, each time the contents
        // are created.
        browser.getShell().setText(title);
        // The content is handed to the browser as page source, so any HTML markup in it is
        // rendered.
        browser.setText(content);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Asks for an 800 by 450 pixel browser area that still grows with the window.
        data.widthHint = 800;
        data.heightHint = 450;
        browser.setLayoutData(data);
        return browser;
    }

}
