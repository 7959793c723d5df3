/*
 * The two tabs of the sync dialog and what each one syncs. EXPORT lists assets on the Sites
 * server and exports the checked ones into the project's workspace data store; IMPORT lists the
 * entries of the workspace data store and imports the checked ones into Sites. Each tab shows the
 * asset types to search (none selected searches all), a Search button, a filter text, a table of
 * results whose columns sort on a header click, and an option to include dependencies. A constant
 * keeps the widgets of its tab while its dialog is open; createUI replaces them.
 */
package com.ralbevex.csdt.widgets.sync;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.RunnableSupplier;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.util.services.ImportUtil;
import com.ralbevex.csdt.util.services.ListCSUtil;
import com.ralbevex.csdt.util.services.ListDSUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.entry.SitesEntry;
import com.ralbevex.csdt.widgets.sync.resourcetable.Column;
import com.ralbevex.csdt.widgets.sync.resourcetable.ResultsFilter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Each constant supplies three steps: list fetches the rows, fields turns a row into its five
 * cells, and sync sends the checked resources. createUI stores the project, dialog and type list
 * in the constant and builds the widgets, which the later calls then use. Because an enum constant
 * is a single shared object, these fields belong to whichever dialog last called createUI. So
 * createUI must run before postCreateUI, getDefaultButton or runSync. fields drives everything
 * else: the labels, the filter, the sort order and how runSync groups the ids.
 */
public enum Tabs {

    EXPORT("Export from Sites", "Export", "Export and Close", "Exporting") {
        @Override
        List<?> list(Shell shell, IProgressMonitor monitor, ProjectId project, Collection<String> types) {
            // An empty selection falls back to every type given to createUI. For example, Template
            // and CSElement are sent as "Template,CSElement"; the server is asked for exactly the
            // joined list.
            AccessResponse<List<SitesEntry>> response = ListCSUtil.getSitesListing(shell, monitor, project,
                    String.join(",", types.isEmpty() ? assettypes : types));
            // A response without an entity yields an empty list, so the table is emptied rather
            // than given null.
            return response.hasEntity() ? response.entity() : Collections.emptyList();
        }

        @Override
        String[] fields(Object element) {
            SitesEntry entry = (SitesEntry) element;
            // The sites value is passed as one string here, while the import row joins a
            // collection into one.
            return row(entry.getType(), entry.getName(), entry.getId(), entry.getModifiedDate(), entry.getSites());
        }

        @Override
        void sync(Shell shell, IProgressMonitor monitor, ProjectId project, Map<String, Collection<String>> resources,
                boolean includeDeps) {
            ExportUtil.callExport(shell, monitor, project, resources, includeDeps);
        }
    },

    IMPORT("Import to Sites", "Import", "Import and Close", "Importing") {
        @Override
        List<?> list(Shell shell, IProgressMonitor monitor, ProjectId project, Collection<String> types) {
            // The whole data store is listed, then filtered locally. An entry is kept when no type
            // is selected or when its type is among the selected ones. assettypes is not consulted
            // here, so with nothing selected, entries of any type show.
            return ListDSUtil.getDataStoreListing(project).stream()
                    .filter(entry -> types.isEmpty() || types.contains(entry.getType()))
                    .collect(Collectors.toList());
        }

        @Override
        String[] fields(Object element) {
            DataStoreEntry entry = (DataStoreEntry) element;
            // The entry's sites are joined with commas, so a collection of a and b shows as "a,b".
            return row(entry.getType(), entry.getName(), entry.getId(), entry.getModifiedDate(),
                    String.join(",", entry.getSites()));
        }

        @Override
        void sync(Shell shell, IProgressMonitor monitor, ProjectId project, Map<String, Collection<String>> resources,
                boolean includeDeps) {
            ImportUtil.callImport(shell, monitor, project, resources, includeDeps);
        }
    };

    /**
     * Column headers, in the order of the fields of a row; type and id name the resource to sync.
     */
    private static final String[] HEADERS = {"Type", "Name", "Id", "Modified", "Sites"};
    /**
     * These index both HEADERS and every row from fields. runSync reads the type and id cells
     * through them, so reordering the headers or the row arguments means changing these too.
     */
    private static final int TYPE = 0, ID = 2;

    private final String tabName;
    private final String syncLabel;
    private final String syncAndCloseLabel;
    private final String actionMessage;

    /**
     * Set only by createUI; it is null before then.
     */
    private ProjectId project;
    private SyncDialog dialog;
    /**
     * Package-private, so the EXPORT body, a subclass, can read it as an inherited field; a
     * private field would not be inherited.
     */
    Collection<String> assettypes;
    private CheckboxTableViewer viewer;
    private Button includeDeps;

    Tabs(String tabName, String syncLabel, String syncAndCloseLabel, String actionMessage) {
        this.tabName = tabName;
        this.syncLabel = syncLabel;
        this.syncAndCloseLabel = syncAndCloseLabel;
        this.actionMessage = actionMessage;
    }

    /**
     * Lists the resources of the given types, of all types when none is given; runs outside the UI
     * thread.
     */
    abstract List<?> list(Shell shell, IProgressMonitor monitor, ProjectId project, Collection<String> types);

    /**
     * The cells of a listed resource, in the order of HEADERS.
     */
    abstract String[] fields(Object element);

    /**
     * Receives the ids of the checked resources grouped by type, in check order, plus the
     * dependency option.
     */
    abstract void sync(Shell shell, IProgressMonitor monitor, ProjectId project, Map<String, Collection<String>> resources,
            boolean includeDeps);

    private static String[] row(String... cells) {
        // Null cells become "", so the filter, labels and comparators never see null. A missing
        // modified date therefore shows as an empty cell and sorts first in ascending order.
        return Arrays.stream(cells).map(StringUtils::defaultString).toArray(String[]::new);
    }

    public static Tabs getStrategy(TabItem item) {
        // Returns the constant that createUI stored as the item's data. An item with no data gives
        // null, and an item holding other data fails the cast.
        return (Tabs) item.getData();
    }

    public String tabName() {
        return tabName;
    }

    public String syncLabel() {
        return syncLabel;
    }

    public String syncAndCloseLabel() {
        return syncAndCloseLabel;
    }

    public String actionMessage() {
        return actionMessage;
    }

    public Button getDefaultButton() {
        // Requires createUI to have run, since dialog is set there.
        return dialog.getSyncButton();
    }

    /**
     * Calling it again on the same constant overwrites project, dialog, viewer and includeDeps.
     * After that, postCreateUI and runSync act only on the newest tab's widgets.
     */
    public void createUI(final ProjectId project, final SyncDialog dialog, final Collection<String> assettypes) {
        this.project = project;
        this.dialog = dialog;
        this.assettypes = assettypes;

        TabItem item = new TabItem(dialog.getTabFolder(), SWT.NONE);
        item.setText(tabName);
        item.setData(this);
        Composite tab = new Composite(dialog.getTabFolder(), SWT.NONE);
        // Three grid columns. The type list spans three rows on the left. Search and the filter
        // fill the first row, and the table and the dependency option each span the other two
        // columns.
        tab.setLayout(new GridLayout(3, false));
        item.setControl(tab);

        final org.eclipse.swt.widgets.List typeList = new org.eclipse.swt.widgets.List(tab,
                SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        // These are the same types EXPORT falls back on when nothing is selected.
        typeList.setItems(assettypes.toArray(new String[0]));
        GridData typeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 3);
        typeData.widthHint = 180;
        typeList.setLayoutData(typeData);

        Button search = new Button(tab, SWT.PUSH);
        search.setText("Search");
        final Text filterText = new Text(tab, SWT.SEARCH | SWT.BORDER);
        filterText.setMessage("Filter results");
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        viewer = CheckboxTableViewer.newCheckList(tab, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        for (int i = 0; i < HEADERS.length; i++) {
            addColumn(i);
        }
        // The filter gets the same cell function as the columns, so it works on the text the table
        // shows.
        final ResultsFilter filter = ResultsFilter.create(element -> fields(element));
        viewer.addFilter(filter);
        filterText.addModifyListener(event -> {
            filter.setFilter(filterText.getText());
            // Each change of the text stores it in the filter and refreshes, which reruns the
            // filter over the current input.
            viewer.refresh();
        });
        // Each check or uncheck recomputes whether the sync buttons are enabled.
        viewer.addCheckStateListener(event -> postCreateUI());

        includeDeps = new Button(tab, SWT.CHECK);
        includeDeps.setText("Include dependencies");
        includeDeps.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

        search.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Collection<String> types = Arrays.asList(typeList.getSelection());
                Shell shell = dialog.getShell();
                AtomicReference<List<?>> found = new AtomicReference<>();
                try {
                    // run(true, false, ...) runs the listing off the UI thread with no cancel
                    // button. run returns only when the listing is done, so found is set before it
                    // is read below. The AtomicReference carries the result across threads.
                    new ProgressMonitorDialog(shell).run(true, false, monitor -> {
                        monitor.beginTask("Searching...", IProgressMonitor.UNKNOWN);
                        found.set(list(shell, monitor, project, types));
                        monitor.done();
                    });
                } catch (InvocationTargetException | InterruptedException cause) {
                    // A listing failure, wrapped by run in InvocationTargetException, is rethrown
                    // unchecked before setInput, so the table keeps its previous rows.
                    throw new UnexpectedException(cause);
                }
                viewer.setInput(found.get());
                // Resets the buttons from what is checked in the new listing.
                postCreateUI();
            }
        });
    }

    /**
     * A header click sorts by that column, ascending first and reversed on the next click.
     */
    private void addColumn(final int index) {
        // Label and sort key both come from fields, so a column sorts by the text it shows,
        // ignoring case. For example, Modified sorts as strings, not as dates.
        final Column column = Column.create(HEADERS[index])
                .buildText(element -> fields(element)[index])
                .compareAs(Comparator.comparing((Object element) -> fields(element)[index],
                        String.CASE_INSENSITIVE_ORDER));
        final TableViewerColumn tableColumn = new TableViewerColumn(viewer, SWT.NONE);
        tableColumn.getColumn().setText(column.header());
        // Name, at index 1, gets twice the width of the other columns.
        tableColumn.getColumn().setWidth(index == 1 ? 220 : 110);
        tableColumn.setLabelProvider(column.labelProvider());
        tableColumn.getColumn().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Table table = viewer.getTable();
                // The sort is ascending on the first click of a column, or when that column is
                // currently descending; otherwise it is descending. For example, clicks on Name
                // give up, down, up, and a click on Id then starts again at up.
                boolean ascending = table.getSortColumn() != tableColumn.getColumn()
                        || table.getSortDirection() == SWT.DOWN;
                table.setSortColumn(tableColumn.getColumn());
                table.setSortDirection(ascending ? SWT.UP : SWT.DOWN);
                viewer.setComparator(ascending ? column.comparator() : column.reverseComparator());
            }
        });
    }

    /**
     * The sync buttons are enabled while some resource is checked.
     */
    public void postCreateUI() {
        boolean checked = viewer.getCheckedElements().length > 0;
        dialog.getSyncButton().setEnabled(checked);
        dialog.getSyncAndCloseButton().setEnabled(checked);
    }

    /**
     * Runs outside the UI thread: the checked resources, by type, and the dependency option are
     * read on the UI thread first.
     */
    public void runSync(IProgressMonitor monitor) {
        // SWT widgets may only be read on the UI thread, so both reads are wrapped and passed to
        // syncExec. syncExec returns only after they have run, so get below sees their results.
        RunnableSupplier<Map<String, Collection<String>>> checked = RunnableSupplier.from(() -> {
            Map<String, Collection<String>> resources = new LinkedHashMap<>();
            for (Object each : viewer.getCheckedElements()) {
                String[] cells = fields(each);
                // Ids are grouped under their type cell in first-seen order. For example, checked
                // rows (Template, 1), (CSElement, 5), (Template, 2) give {Template=[1, 2],
                // CSElement=[5]}.
                resources.computeIfAbsent(cells[TYPE], type -> new ArrayList<>()).add(cells[ID]);
            }
            return resources;
        });
        RunnableSupplier<Boolean> dependencies = RunnableSupplier.from(includeDeps::getSelection);
        dialog.getShell().getDisplay().syncExec(checked);
        dialog.getShell().getDisplay().syncExec(dependencies);
        // sync then runs on this calling thread with the caller's monitor.
        sync(dialog.getShell(), monitor, project, checked.get(), dependencies.get());
    }
}
