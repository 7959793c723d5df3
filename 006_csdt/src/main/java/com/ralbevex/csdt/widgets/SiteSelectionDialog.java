/*
 * Lets the user pick one site name from a collection given at construction, using Eclipse's
 * filtered selection dialog. Every name is fed to the content provider, filtered by pattern
 * matching on its string form, sorted case-insensitively and shown with the site image. Past
 * choices are saved as plain names, and dialog settings live in a section named after this class.
 * When OK is pressed, the first selected item goes to the subclass's onSelect before the dialog
 * closes.
 */
package com.ralbevex.csdt.widgets;

import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;

import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

public abstract class SiteSelectionDialog extends FilteredItemsSelectionDialog {

    class SiteLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            // Null renders as an empty label rather than the text "null".
            return element == null ? "" : String.valueOf(element);
        }

        @Override
        public Image getImage(Object element) {
            return ResourceType.SITE.image();
        }
    }

    class SiteSelectionHistory extends FilteredItemsSelectionDialog.SelectionHistory {

        @Override
        protected void storeItemToMemento(Object item, IMemento memento) {
            // Nothing is written for a null item; restoring returns the stored string, or null
            // when the memento has no such key.
            if (item != null) {
                final String sitename = String.valueOf(item);
                memento.putString("sitename", sitename);
            }
        }

        @Override
        protected Object restoreItemFromMemento(IMemento memento) {
            return memento.getString("sitename");
        }
    }

    class SiteFilter extends FilteredItemsSelectionDialog.ItemsFilter {
        SiteFilter() {
            SiteSelectionDialog.this.super();
        }

        @Override
        public boolean matchItem(final Object item) {
            String sitename = item == null ? "" : String.valueOf(item);
            return matches(sitename);
        }

        @Override
        public boolean isConsistentItem(final Object item) {
            // Every item counts as consistent, so none is dropped from earlier results.
            return true;
        }
    }

    class SitenameComparator implements Comparator<String> {

        @Override
        public int compare(final String o1, final String o2) {
            // For example "beta" sorts before "Gamma", and "Alpha" and "alpha" compare as equal.
            return o1.compareToIgnoreCase(o2);
        }

    }

    private final static String SITE_SELECTION_DIALOG = SiteSelectionDialog.class.getCanonicalName();
    private Collection<String> userSiteNames;

    public SiteSelectionDialog(final Shell shell, final Collection<String> userSiteNames) {
        super(shell);
        this.userSiteNames = userSiteNames;
        setListLabelProvider(new SiteLabelProvider());
        setSelectionHistory(new SiteSelectionHistory());
    }

    @Override
    protected Control createExtendedContentArea(Composite parent) {
        // No details area is shown below the list.
        return null;
    }

    @Override
    protected void okPressed() {
        // With nothing selected the first element is null, and onSelect receives null.
        final Object item = getSelectedItems().getFirstElement();
        onSelect(item);
        super.okPressed();
    }

    protected abstract void onSelect(Object selected);

    @Override
    protected IDialogSettings getDialogSettings() {
        IDialogSettings settings = PluginUtil.getDialogSettings().getSection(SITE_SELECTION_DIALOG);
        // The section is created on first use and found again on later openings, keeping this
        // dialog's stored state apart from other dialogs.
        if (settings == null) {
            settings = PluginUtil.getDialogSettings().addNewSection(SITE_SELECTION_DIALOG);
        }
        return settings;
    }

    @Override
    protected IStatus validateItem(Object item) {
        return Status.OK_STATUS;
    }

    @Override
    protected ItemsFilter createFilter() {
        return new SiteFilter();
    }

    @Override
    protected Comparator<String> getItemsComparator() {
        return new SitenameComparator();
    }

    @Override
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
            IProgressMonitor progressMonitor) throws CoreException {
        // One unit of work per site name, so the progress reaches its end once all names are
        // added.
        progressMonitor.beginTask("Searching", userSiteNames.size());
        for (final String each : userSiteNames) {
            contentProvider.add(each, itemsFilter);
            progressMonitor.worked(1);
        }
        progressMonitor.done();
    }

    @Override
    public String getElementName(final Object item) {
        return item == null ? "" : String.valueOf(item);
    }

}
