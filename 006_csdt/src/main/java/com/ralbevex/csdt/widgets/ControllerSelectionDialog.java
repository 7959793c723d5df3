/*
 * Offers a filterable list of controller elements for one site and hands the chosen one to a
 * subclass. The controllers are given up front and fed to the list by fillContentProvider. Each is
 * shown by name with its description as detail, filtered by name pattern, and sorted by name
 * ignoring case. Recently chosen items are saved in a history whose keys include the site name,
 * and the dialog settings live in a section named after this class.
 */
package com.ralbevex.csdt.widgets;

import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;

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

public abstract class ControllerSelectionDialog extends FilteredItemsSelectionDialog {
    /**
     * Shows the controller's name in the list; a null element becomes an empty string.
     */
    static class ControllerLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            if (element == null) {
                return "";
            }
            final ControllerElement controller = ControllerElement.class.cast(element);
            return controller.getName();
        }

        @Override
        public Image getImage(Object element) {
            return Images.IMG_CONTROLLER;
        }       
    }

    /**
     * Supplies the description shown in the details area for the selected item.
     */
    static class ControllerDetailProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            if (element == null) {
                return "";
            }
            final ControllerElement controller = ControllerElement.class.cast(element);
            return controller.getDescription();
        }

        @Override
        public Image getImage(Object element) {
            return Images.IMG_CONTROLLER;
        }
    }

    /**
     * Keys are built as controller.<site>.id, .name and .description, so entries stored for
     * different sites do not share keys.
     */
    static class ControllerSelectionHistory extends FilteredItemsSelectionDialog.SelectionHistory {
        private final String sitename;

        public ControllerSelectionHistory(String sitename) {
            this.sitename = sitename;
        }

        @Override
        protected void storeItemToMemento(Object item, IMemento memento) {
            if (item != null) {
                final ControllerElement controller = ControllerElement.class.cast(item);
                memento.putString("controller." + this.sitename + ".id", controller.getId());
                memento.putString("controller." + this.sitename + ".name", controller.getName());
                memento.putString("controller." + this.sitename + ".description", controller.getDescription());
            }
        }

        /**
         * Rebuilds a new ControllerElement from the three stored strings; a key absent from the
         * memento leaves that property null.
         */
        @Override
        protected Object restoreItemFromMemento(IMemento memento) {
            final ControllerElement controller = new ControllerElement();
            controller.setId(memento.getString("controller." + this.sitename + ".id"));
            controller.setName(memento.getString("controller." + this.sitename + ".name"));
            controller.setDescription(memento.getString("controller." + this.sitename + ".description"));
            return controller;
        }
    }

    class ControllerFilter extends FilteredItemsSelectionDialog.ItemsFilter {
        @Override
        public boolean matchItem(Object item) {            
            if (item == null) {
                return true;
            }
            final ControllerElement controller = ControllerElement.class.cast(item);
            return this.matches(controller.getName());
        }

        @Override
        public boolean isConsistentItem(Object item) {
            return true;
        }
    }

    static class ControllernameComparator implements Comparator<ControllerElement> {
        @Override
        public int compare(ControllerElement o1, ControllerElement o2) {
            final String controller1Name = o1.getName();
            final String controller2Name = o2.getName();          
            return controller1Name.compareToIgnoreCase(controller2Name);
        }
    }

    private static final String CONTROLLER_SELECTION_DIALOG = ControllerSelectionDialog.class.getCanonicalName();

    private Collection<ControllerElement> controllers;

    public ControllerSelectionDialog(final Shell shell, final String sitename, final Collection<ControllerElement> controllers) {
        super(shell);
        this.controllers = controllers;
        this.setListLabelProvider(new ControllerLabelProvider());
        this.setDetailsLabelProvider(new ControllerDetailProvider());
        this.setSelectionHistory(new ControllerSelectionHistory(sitename));
    }

    @Override
    protected void okPressed() {   
        // Only the first selected item is passed on, and onSelect runs before the base class
        // closes the dialog.
        final Object item = this.getSelectedItems().getFirstElement();
        if (item != null) {
            final ControllerElement controller = (ControllerElement)ControllerElement.class.cast(item);
            this.onSelect(controller);
        }
        super.okPressed();
    }
    
    protected abstract void onSelect(ControllerElement controller);

    @Override
    protected Control createExtendedContentArea(Composite parent) {
        return null;
    }

    @Override
    protected IDialogSettings getDialogSettings() {
        // Reuses this class's settings section, creating it on first use.
        IDialogSettings settings = PluginUtil.getDialogSettings().getSection(CONTROLLER_SELECTION_DIALOG);
        if (settings == null) {
            settings = PluginUtil.getDialogSettings().addNewSection(CONTROLLER_SELECTION_DIALOG);
        }
        return settings;
    }

    @Override
    protected IStatus validateItem(Object item) {
        // Every selection is accepted.
        return Status.OK_STATUS;
    }

    @Override
    protected FilteredItemsSelectionDialog.ItemsFilter createFilter() {
        return new ControllerFilter();
    }

    @Override
    protected Comparator<ControllerElement> getItemsComparator() {
        return new ControllernameComparator();
    }

    @Override
    protected void fillContentProvider(FilteredItemsSelectionDialog.AbstractContentProvider contentProvider,
            FilteredItemsSelectionDialog.ItemsFilter itemsFilter, IProgressMonitor progressMonitor) throws CoreException {       
        // Total work equals the number of controllers, one unit per item added; the filter passed
        // with each add decides whether the item appears.
        progressMonitor.beginTask("Searching", this.controllers.size());
        for (ControllerElement each : this.controllers) {
            contentProvider.add(each, itemsFilter);
            progressMonitor.worked(1);
        }
        progressMonitor.done();
    }

    @Override
    public String getElementName(Object item) {
        // Uses the item's toString; a null item gives an empty string.
        return item == null ? "" : String.valueOf(item);
    }

}
