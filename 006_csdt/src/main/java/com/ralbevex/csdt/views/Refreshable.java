package com.ralbevex.csdt.views;

import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.elementtree.ElementTreeView;
import com.ralbevex.csdt.views.sites.ControllersView;
import com.ralbevex.csdt.views.sites.LogConfigView;
import com.ralbevex.csdt.views.sites.LogView;
import com.ralbevex.csdt.views.sites.Preview;
import com.ralbevex.csdt.views.sites.SitesUIView;
import com.ralbevex.csdt.views.templatestree.TemplatesView;

import java.util.Arrays;

/**
 * Interface between project manager and Eclipse view that supports
 * refresh itself.
 * <p>
 * Views that implement this interface are guaranteed to
 * be singletons in context of an SWT display.
 *
 */
public interface Refreshable<T> {
    /**
     * Lists the set of views that may be refreshed by the project manager
     */
    enum RefreshableView {
        /**
         * Each constant carries a human-readable label used in progress messages, the Eclipse view
         * ID, and the class the open view must be an instance of.
         */
        TEMPLATES("Templates",
                "com.ralbevex.csdt.views.templatestree.TemplatesView", TemplatesView.class), ELEMENT_TREE(
                "Workspace", "com.ralbevex.csdt.views.elementtree.ElementTreeView",
                ElementTreeView.class), CONTROLLERS("Controllers",
                "com.ralbevex.csdt.views.sites.ControllersView", ControllersView.class), LOG_CONFIG(
                "Logging Configuration", "com.ralbevex.csdt.views.sites.LogConfigView",
                LogConfigView.class), LOG("Log viewer", "com.ralbevex.csdt.views.sites.LogView",
                LogView.class), PREVIEW("Preview", "com.ralbevex.csdt.views.sites.Preview",
                Preview.class), SITES_UI("Sites UI",
                "com.ralbevex.csdt.views.sites.SitesUIView", SitesUIView.class),

        ;

        final private String id;
        final private Class<? extends Refreshable<?>> type;
        final private String description;

        /**
         * Argument order is label, then ID, then class, unlike the field declaration order.
         */
        RefreshableView(String description, String id, Class<? extends Refreshable<?>> type) {
            this.description = description;
            this.id = id;
            this.type = type;
        }

        public String description() {
            return description;
        }

        public String id() {
            return id;
        }

        public Class<? extends Refreshable<?>> viewClass() {
            return type;
        }

        /**
         * A linear scan over all constants; Optional.get throws NoSuchElementException when no
         * constant has the given ID.
         */
        public static RefreshableView byId(String id) {
        	return Arrays.asList(RefreshableView.values())
        			.stream()
        			.filter((item) -> item.id().equals(id))
        			.findFirst()
        			.get();
        }
    }
    
    
    static Refreshable<Object> EMPTY = new Refreshable<Object>() {
						@Override
						public AccessResponse<Object> refreshView() {					
							return AccessResponse.voided();
						}

						@Override
						public ProjectId getProject() {
							return ProjectId.empty();
						}

						@Override
						public String id() {
							return "EMPTY";
						}			
					};
					
	String id();
	ProjectId getProject();
	AccessResponse<T> refreshView();
	/**
	 * An unchecked cast of the one shared EMPTY instance, so every caller receives the same object
	 * regardless of the type parameter.
	 */
	static <E> Refreshable<E> empty(){
		@SuppressWarnings("unchecked")
		Refreshable<E> empty = (Refreshable<E>)Refreshable.EMPTY;
		return empty;
	}
}
