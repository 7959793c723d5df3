/*
 * Builds an embedded SWT browser with an optional navigation row, and loads pages synchronously by
 * pumping the display's event loop until loading completes. The owning view decides the layout: a
 * read-only view gets only a horizontal progress bar above the page, while an editable one also
 * gets a URL field and Go button, plus back and forward arrows when it is navigable. The static
 * create(context, parent) constructs and builds in one step, so every control exists before any
 * accessor or setUrl is used. The loading flag is shared between the progress listener, which
 * clears it on completion, and setUrl, which waits on it.
 */
package com.ralbevex.csdt.widgets;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.views.BrowserBasedView;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;

/*
 * Embedded browser.
 * Provides options to view/hide edit controls based on context.
 */
public class Browser {
    
    /**
     * Returns a fully built instance; the constructor is private, so callers cannot obtain one
     * whose controls are still null.
     */
    public static Browser create(BrowserBasedView<?> context, Composite parent) {
        return new Browser(context).build(parent);
    }
    
    /**
     * Opens a workbench web browser instead of an embedded one, turning the checked
     * PartInitException into the unchecked UnexpectedException so callers need no handler.
     */
    public static IWebBrowser create() {
        try {
            return PluginUtil.newBrowser();
        } catch (PartInitException e) {
            throw new UnexpectedException(e);
        }
    }
    
    /**
     * Height in pixels of each control in the navigation row; the row itself is given 6 more
     * pixels so the 20-pixel controls fit with their margins.
     */
    private static final int NAV_PART_HEIGHT() {
        return 20;
    }
    
    private final BrowserBasedView<?> context;
    private Shell shell;
    /**
     * True while a page is loading; set by setUrl and by progress updates, and cleared only when
     * the progress listener reports completion, which ends setUrl's wait loop.
     */
    private boolean loading;
    private org.eclipse.swt.browser.Browser browserControl;
    private Button backControl;
    private Button forwardControl;
    private Text urlControl;
    private ProgressBar progressControl;
    private Button goControl;
    private Browser(BrowserBasedView<?> context) {
        this.context = context;
    }
    public Shell getShell() {
        return this.shell;
    }
    public org.eclipse.swt.browser.Browser browserControl() {
        return this.browserControl;
    }
    
    public Text urlControl() {
        return this.urlControl;
    }
    public Button backControl() {
        return this.backControl;
    }
    public Button forwardControl() {
        return this.forwardControl;
    }
    private Button goControl() {
        return this.goControl;
    }
    public ProgressBar progressControl() {
        return this.progressControl;
    }
    
    /**
     * Lays out the parent as one column holding the navigation row above the browser area; the
     * order of the create calls below must match the grid's left-to-right column order.
     */
    private Browser build(Composite parent) {
        this.shell = parent.getShell();
        final boolean readOnly = this.context.isReadOnlyView();
        final boolean navigable = this.context.isNavigable();
        
        final GridLayout parentLayout = new GridLayout(1, false);
        parent.setLayout(parentLayout);
        
        Composite navigationPart = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.heightHint = NAV_PART_HEIGHT() + 6;
        navigationPart.setLayoutData(gridData);
        
        // Columns match the controls actually created: read-only gives 1 (progress bar), editable
        // gives 3 (URL, progress, Go), and editable and navigable gives 5 (back, forward, URL,
        // progress, Go).
        int numCols = 1;
        if (!readOnly) {
            numCols += 2;
            if (navigable) {
                numCols += 2;
            }
        }
        final GridLayout navigationLayout = new GridLayout(numCols,false);
        navigationPart.setLayout(navigationLayout);
        if (!readOnly && navigable) {
            //navigation controls
            createNavigationControls(navigationPart);
        }
        if (!readOnly) {
            //url text field
            createUrlControl(navigationPart);
        }
        //progress bar
        createProgressControl(navigationPart);
        if (!readOnly) {
            //create change button
            createChangeControl(navigationPart);
        }
        
        // Only this area grabs vertical space, so the browser takes all the height left after the
        // fixed-height navigation row.
        Composite browserPart = new Composite(parent, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        
        browserPart.setLayoutData(gridData);
        
        final GridLayout browserLayout = new GridLayout(1,false);
        browserPart.setLayout(browserLayout);
        
        //browser control
        createBrowserControl(browserPart);
        
        // Packs the parent and recomputes its children's layout once all controls exist.
        parent.pack(true);
        return this;
    }
    
    /**
     * The back and forward listeners act on the browser control, which is created later in build;
     * they only read it when clicked, so it exists by then.
     */
    private void createNavigationControls(Composite parent) {
        //back button
        this.backControl = new Button(parent, SWT.ARROW | SWT.LEFT);
        GridData gridData = new GridData();
        gridData.heightHint = NAV_PART_HEIGHT();
        this.backControl().setLayoutData(gridData);
        this.backControl().addSelectionListener(new SelectionListener() {            
            @Override
            public void widgetSelected(SelectionEvent e) {
                Browser.this.browserControl().back();
            }            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Browser.this.browserControl().back();
            }
        });
        //forward button
        this.forwardControl = new Button(parent, SWT.ARROW | SWT.RIGHT);
        gridData = new GridData();
        gridData.heightHint = NAV_PART_HEIGHT();
        this.forwardControl().setLayoutData(gridData);
        this.forwardControl().addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Browser.this.browserControl().forward();
            }            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Browser.this.browserControl().forward();
            }
        });
    }
    
    private void createUrlControl(Composite parent) {
        //url text field
        this.urlControl = new Text(parent, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.heightHint = NAV_PART_HEIGHT();
        this.urlControl().setLayoutData(gridData);
        // Both plain selection and default selection (Enter in the field) load the typed text as
        // the URL, the same action as the Go button.
        this.urlControl().addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Browser.this.browserControl().setUrl(Browser.this.urlControl().getText());
            }            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Browser.this.browserControl().setUrl(Browser.this.urlControl().getText());
            }
        });
    }
    
    /**
     * Its handler reads urlControl, which exists whenever this button does, since both are created
     * only for non-read-only views.
     */
    private void createChangeControl(Composite parent) {
        //change button
        this.goControl = new Button(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.heightHint = NAV_PART_HEIGHT();
        this.goControl().setLayoutData(gridData);
        this.goControl().setText("Go");
        this.goControl().addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Browser.this.browserControl().setUrl(Browser.this.urlControl().getText());
            }            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Browser.this.browserControl().setUrl(Browser.this.urlControl().getText());
            }
        });
    }
    
    /**
     * Editable views place the bar as a narrow vertical column between the URL field and the Go
     * button; read-only views make it the row's only column and stretch it across the width.
     */
    private void createProgressControl(Composite parent) {
        boolean vertical = !this.context.isReadOnlyView();
        this.progressControl = new ProgressBar(parent, SWT.SMOOTH | (vertical ? SWT.VERTICAL : SWT.HORIZONTAL));
        final GridData gridData = new GridData();
        if (vertical) { //default size works fine for horizontal progress bar. Specify width and height explicitly for vertical progress bar
            gridData.widthHint = 10;
            gridData.heightHint = NAV_PART_HEIGHT();
        } else {
            gridData.horizontalAlignment = SWT.FILL;
            gridData.grabExcessHorizontalSpace = true;
        }
        this.progressControl().setLayoutData(gridData);
    }
    
    /**
     * Creates the page-rendering control with JavaScript on and wires it to the progress bar: a
     * location change shows the bar, progress events update its value, and completion hides it and
     * clears the loading flag.
     */
    private void createBrowserControl(Composite parent) {
        this.browserControl = new org.eclipse.swt.browser.Browser(parent, SWT.NONE);
        this.browserControl().setJavascriptEnabled(true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.browserControl().setLayoutData(gridData);
        this.browserControl().addLocationListener(new LocationAdapter() {
            public void changed(LocationEvent e) {
                Browser.this.progressControl().setVisible(true);
            }
        });
        this.browserControl().addProgressListener(new ProgressListener() { //show progress in progressbar
            @Override
            public void changed(ProgressEvent event) {
                // A zero total carries no progress information and is ignored, leaving the bar and
                // the loading flag unchanged.
                if (event.total == 0) {
                    return;
                }
                // Percentage from current and total, e.g. 40 of 160 gives 25; a negative total,
                // meaning the size is unknown, shows a fixed 33.
                int ratio = (event.total > 0) ? event.current * 100
                        / event.total : 33;
                // A current value beyond the total would give more than 100, so it is shown as 95
                // to signal loading that has not yet finished.
                if (ratio > 100) {
                    ratio = 95;
                }
                Browser.this.progressControl().setVisible(true);
                Browser.this.progressControl().setSelection(ratio);
                Browser.this.progressControl().setToolTipText(ratio + "%");
                // Reasserts loading so setUrl keeps waiting while events keep arriving.
                Browser.this.loading = true;
            }
    
            @Override
            public void completed(ProgressEvent event) {
                // Hides the bar and releases any setUrl wait loop.
                Browser.this.progressControl().setVisible(false);
                Browser.this.progressControl().setToolTipText("");
                Browser.this.loading = false;
            }
        });
    } 
    
    /**
     * Loads the URL with the given POST data and headers and blocks until it finishes, asking the
     * user every 20 seconds whether to keep waiting.
     */
    public Boolean setUrl(final String url, String postData, String[] headers) {
        return this.setUrl(url, postData, headers, 20);
    }
    
    /**
     * Must run on the display thread, since it dispatches that display's events itself; returns
     * the browser's own result for accepting the URL, not whether the page finished loading.
     */
    private Boolean setUrl(final String url, String postData, String[] headers, int timeoutSeconds) {
        boolean set = this.browserControl.setUrl(url, postData, headers);
        boolean keepWaiting = true;
        // Set before waiting so the loop runs even if no progress event has arrived yet; the
        // completed callback, dispatched from inside the loop, sets it false.
        this.loading = true;
        final Stopwatch watch = Stopwatch.createStarted();
        while (keepWaiting && this.loading) {
            if (watch.elapsed(TimeUnit.SECONDS) > timeoutSeconds) {
                // Once more than timeoutSeconds have passed, a Yes/No prompt appears; No returns
                // at once while the page may still be loading.
                keepWaiting = ConnectionFeedbackDialog.prompt(this.getShell(), false, "Connection is ongoing. Do you want to wait till it completes loading?");
                if (!keepWaiting) {
                    return set;
                }
                //wait another full timeout before asking again
                watch.reset().start();
            }
            // Handles one pending UI event, such as the browser's progress callbacks, or sleeps
            // until the next one arrives, so the wait does not spin the CPU.
            if (!this.shell.getDisplay().readAndDispatch()) {
                this.shell.getDisplay().sleep();
            }
        }
        return set;
    }

}
