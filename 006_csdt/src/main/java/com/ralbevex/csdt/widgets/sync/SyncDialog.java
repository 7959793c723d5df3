/*
 * Resizable dialog holding an export tab and an import tab, each built and driven by a Tabs
 * strategy, with two buttons whose text and behaviour follow the selected tab. The asset types
 * must be set through setAssettypes before the dialog opens, because the tabs are built from their
 * names. One button runs the current tab's sync and keeps the dialog open with return code YES_ID;
 * the other runs it and then closes the dialog as OK. Each sync runs under a progress dialog.
 */
package com.ralbevex.csdt.widgets.sync;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.rest.beans.Type;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class SyncDialog extends Dialog {

    private TabFolder tabFolder;
    private Button syncButton;
    private Button syncAndCloseButton;
    private ProjectId project;
    private Collection<Type> assettypes;

    public SyncDialog(Shell shell, ProjectId project) {
        super(shell);
        this.project = project;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public SyncDialog setAssettypes(Collection<Type> assettypes) {
        this.assettypes = assettypes;
        return this;
    }

    public TabFolder getTabFolder() {
        return tabFolder;
    }

    public Button getSyncButton() {
        return syncButton;
    }

    public Button getSyncAndCloseButton() {
        return syncAndCloseButton;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Control control = super.createDialogArea(parent);
        createUI(project, parent);
        return control;
    }

    private void createUI(ProjectId project, final Composite parent) {
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 700;
        parent.setLayoutData(data);

        tabFolder = new TabFolder(parent, SWT.BORDER);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout();
        layout.marginTop = 0;
        tabFolder.setLayout(layout);

        // Only the names reach the tabs, sorted ignoring case, so ["page", "Article"] becomes
        // ["Article", "page"].
        final Collection<String> assettypes = this.assettypes
                .stream()
                .map(item -> item.getName())
                .sorted((t1, t2) -> t1.compareToIgnoreCase(t2))
                .collect(Collectors.toList());
        Tabs.EXPORT.createUI(project, this, assettypes);
        Tabs.IMPORT.createUI(project, this, assettypes);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // Both buttons start without text until invokeSelection labels them from the selected tab;
        // JFace builds the dialog area before the button bar, so tabFolder already exists here.
        syncButton = createButton(parent, IDialogConstants.YES_ID, "", false);
        syncAndCloseButton = createButton(parent, IDialogConstants.OK_ID, "", false);

        tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                invokeSelection(project);
            }
        });

        // Configures the buttons for the tab selected when the dialog opens, since the listener
        // fires only on later tab changes.
        invokeSelection(project);
    }

    @Override
    protected void okPressed() {
        runSync();
        super.okPressed();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The base handling routes OK_ID to okPressed and the cancel button to cancelPressed;
        // YES_ID needs the case below.
        super.buttonPressed(buttonId);
        switch(buttonId) {
            case IDialogConstants.YES_ID: 
                syncPressed();
                break;
            default:
                break;
        }
    }

    private void syncPressed() {
        runSync();
        // Setting the return code does not close the dialog, so it stays open for another sync.
        setReturnCode(IDialogConstants.YES_ID);
    }

    private void runSync() {
        // Read before the fork because the tab folder may only be queried on the UI thread, while
        // the runnable below runs on a separate thread and cannot be cancelled.
        final Tabs strategy = getCurrentStrategy();
        try {
            new ProgressMonitorDialog(getShell()).run(true, false, monitor -> {
                monitor.beginTask(strategy.actionMessage() + "...", IProgressMonitor.UNKNOWN);
                strategy.runSync(monitor);
                monitor.done();
            });
        } catch (InvocationTargetException | InterruptedException cause) {
            // Failures inside the sync and interruptions of the wait both surface as one unchecked
            // exception.
            throw new UnexpectedException(cause);
        }
    }

    private Tabs getCurrentStrategy() {
        final TabItem currentItem = tabFolder.getItem(tabFolder.getSelectionIndex());
        final Tabs strategy = Tabs.getStrategy(currentItem);
        return strategy;
    }

    private void invokeSelection(ProjectId project) {
        final Tabs strategy = getCurrentStrategy();
        tabFolder.getShell().setText(strategy.tabName());
        syncButton.setText(strategy.syncLabel());
        syncButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        syncAndCloseButton.setText(strategy.syncAndCloseLabel());
        // The Enter key then presses whichever button the strategy names for this tab.
        tabFolder.getShell().setDefaultButton(strategy.getDefaultButton());
        GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
        data.widthHint = 200;
        syncAndCloseButton.setLayoutData(data);
        strategy.postCreateUI();
    }

}
