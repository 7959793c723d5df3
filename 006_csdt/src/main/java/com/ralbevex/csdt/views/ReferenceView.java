/*
 * Builds a tabbed reference view, with one browser tab per entry of a JSON tab description parsed
 * at creation. Each entry's key selects a constant of the nested ReferenceTabs enum. That constant
 * may attach post-load behaviour to the tab's browser and may claim focus. Each tab gets back,
 * forward and Home buttons above its browser, and Home reloads the tab's homepage with a fallback
 * text. setFocus forwards to whichever browser claimed focus during creation.
 */
package com.ralbevex.csdt.views;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.valueobject.enumeration.ContentTemplates;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.ViewPart;

public class ReferenceView extends ViewPart {
    public static final String ID = "com.ralbevex.csdt.views.FWDeveloperReferenceView";

    /**
     * Script run inside the tag reference browser after each page finishes loading.
     */
    private static final String references_js = ContentTemplates.JS_REFERENCES.defaultContent();
    /**
     * Indicates the content to display when content retrieval is not possible.
     */
    private static final String noReferences = ContentTemplates.HELP_NO_REFERENCES.defaultContent();
    /**
     * Describes reference tabs to be displayed.
     */
	private static final String referenceTabs = ContentTemplates.REFERENCE_TABS.defaultContent();
	/**
	 * Describes known reference tabs.
	 */
	enum ReferenceTabs { 
		/**
		 * The tag reference tab is the only one that injects script after load and the only one
		 * that claims focus.
		 */
		tagRef {

			@Override
			public void postCreate(Browser browser) {
				 // The listener fires on every completed load, including loads started by the
				 // back, forward and Home buttons, so the script is reapplied each time.
				 browser.addProgressListener(new ProgressListener (){
					@Override
					public void completed(ProgressEvent event) {
						browser.execute(references_js);
					}	

					@Override
					public void changed(ProgressEvent event) {
					}
				});
			}
			
			@Override
			public boolean isFocussed(){
				return true;
			}
		},
		/**
		 * These tabs keep the default no-op post-create hook and never take focus.
		 */
		javadocs,
		svs;
		
		/**
		 * No post-creation event.
		 * <p>
		 * Subclasses may override.
		 * @param browser
		 */
		public void postCreate(Browser browser){
			//nothing
		}
		
		/**
		 * Indicates whether this tab should be displayed in focus as a
		 * postCreate event.
		 * <p>
		 * Subclasses may override
		 * @return false by default
		 */
		public boolean isFocussed(){
			return false;
		}
	}
    	
	/**
	 * Browser that receives the focus when the view is focused.
	 */
	private Browser focussed = null;
	
    public ReferenceView() {
    	// nothing
    }

    @Override
    public void createPartControl(Composite parent) {
        ObjectMapper mapper = new ObjectMapper();
        com.ralbevex.csdt.valueobject.ui.ReferenceTabs tabs = null;
        try {
        	// The tab description is a constant JSON resource, so a parse failure is wrapped as
        	// unexpected rather than handled.
        	tabs = mapper.readValue(referenceTabs, com.ralbevex.csdt.valueobject.ui.ReferenceTabs.class);
        }
        catch (IOException cause){
        	throw new UnexpectedException(cause);
        }

	    TabFolder folder = new TabFolder(parent, SWT.BORDER);
	    // Tabs are created in the map's iteration order, and each key must equal a ReferenceTabs
	    // constant name, because valueOf throws IllegalArgumentException otherwise.
	    tabs.getValues().entrySet().stream().forEach((entry) ->{
 	    	com.ralbevex.csdt.valueobject.ui.ReferenceTabs.ReferenceTab tab = entry.getValue();
 	    	Browser browser = createReferenceView(folder, tab);
 	    	ReferenceTabs theTab = ReferenceTabs.valueOf(entry.getKey());
 	    	theTab.postCreate(browser);
 	    	// If more than one created tab claimed focus, the last one iterated would win.
 	    	if (theTab.isFocussed()){
 	    		focussed = browser;
 	    	}
        });
     }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	@Override
	public void setFocus() {
		// Relies on createPartControl having set focussed, which happens only when the parsed tabs
		// include a focus-claiming entry.
		focussed.setFocus();
	}	
	
    private Browser createReferenceView(TabFolder parent, com.ralbevex.csdt.valueobject.ui.ReferenceTabs.ReferenceTab tab) {
        // Both the tab item and its group are children of the folder, and the group becomes the
        // tab's page only through setControl at the end.
        TabItem referenceItem = new TabItem(parent, SWT.BORDER);
        referenceItem.setText(tab.getTitle());
        Group group = new Group(parent, SWT.NONE);
        // Four columns: the first row holds back, next and Home, and the fourth cell stays empty.
        GridLayout layout = new GridLayout(4, false);
        group.setLayout(layout);

        // Get the back, next arrows and home buttons
        Button back = new Button(group, SWT.ARROW + SWT.LEFT);
        Button next = new Button(group, SWT.ARROW + SWT.RIGHT);
        Button cmdHome = new Button(group, SWT.NONE);
        cmdHome.setText("Home");
        GridData gdata = new GridData(GridData.FILL_BOTH);
        // Spanning all four columns puts the browser on its own full-width row below the buttons.
        gdata.horizontalSpan = ((GridLayout) group.getLayout()).numColumns;

        final Browser referenceBrowser = new Browser(group, SWT.NONE);
        referenceBrowser.setJavascriptEnabled(true);
        final String url = tab.getHomepage();
        // The fallback text names the homepage URL and is shown when that page cannot be fetched.
        final String altText = Constants.replaceParams(noReferences, url);
        // The first page is loaded before layout data is set and before the button listeners
        // exist.
        showContentFromUrl(referenceBrowser, url, altText);

        referenceBrowser.setLayoutData(gdata);
        referenceBrowser.pack(true);

        // Both plain and default selection step back in this tab's own history.
        back.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                _process();
            }

            public void widgetSelected(SelectionEvent e) {
                _process();
            }

            private void _process() {
                referenceBrowser.back();
            }
        });

        // Mirrors the back button, stepping forward in the same browser's history.
        next.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                _process();
            }

            public void widgetSelected(SelectionEvent e) {
                _process();
            }

            private void _process() {
                referenceBrowser.forward();
            }
        });

        // Home repeats the initial load with the same URL and fallback text captured when the tab
        // was created.
        cmdHome.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showContentFromUrl(referenceBrowser, url, altText);
            }
        });

        referenceItem.setControl(group);
        return referenceBrowser;
    }
    
    private void showContentFromUrl(Browser browser, String homepage, String altText){
    	HttpUtil.showContentFromUrl(browser, homepage, altText);
    }     
}
