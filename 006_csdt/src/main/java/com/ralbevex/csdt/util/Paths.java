/*
 * Resolves a project's folders on disk from the paths stored in its configuration. LIB and
 * DATASTORE read ProjectManager properties, and the other constants append fixed segments to those
 * results. For example, ELEMENTS gives the datastore path plus src/_metadata/ELEMENTS, and
 * JSP_ROOT gives the datastore plus src/jsp/cs_deployed. Properties are read again on every call,
 * so a changed configuration takes effect at once.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.valueobject.ProjectId;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public enum Paths {
    LIB {
        @Override
        public IPath path(ProjectId project) {
            // The WEB-INF property is parsed as a portable path, so it is expected to use forward
            // slashes.
            return Path.fromPortableString(getProjectManager().getProperty(project, Configuration.WEB_INF)).append(FSPATH_LIB);
        }
    },
    DATASTORE {
        @Override
        public IPath path(ProjectId project) {
            return Path.fromPortableString(getProjectManager().getProperty(project, Configuration.DATASTORE));
        }
    },
    SOURCE {
        @Override
        public IPath path(ProjectId project) {
            return DATASTORE.path(project).append(FSPATH_SRC);
        }
    },
    METADATA {
        @Override
        public IPath path(ProjectId project) {
            return SOURCE.path(project).append(FSPATH_METADATA);
        }
    },
    ELEMENTS {
        @Override
        public IPath path(ProjectId project) {
            return METADATA.path(project).append(FSPATH_ELEMENTS);
        }
    },
    JSP_ROOT {
        @Override
        public IPath path(ProjectId project) {
            return SOURCE.path(project).append(FSPATH_JSP_SRC).append(FSPATH_JSP_ROOT);
        }
    };

    public static final String FSPATH_SRC = "src";
    public static final String FSPATH_METADATA = "_metadata";
    public static final String FSPATH_JSP_SRC = "jsp";
    public static final String FSPATH_JSP_ROOT = "cs_deployed";
    public static final String FSPATH_ELEMENTS = "ELEMENTS";
    public static final String FSPATH_JSP_ELEMENTS = "JSP";
    public static final String FSPATH_WEB_INF = "WEB-INF";
    public static final String FSPATH_LIB = "lib";
    public static final String FSPATH_ENVISION = "envision";
    public static final String FSPATH_DATASTORE = "datastore";

    /**
     * Captured once per constant when the enum is initialized, so GlobalState must already hold
     * its project manager when Paths is first used; a manager set later is not seen.
     */
    private ProjectManager projectManager = GlobalState.INSTANCE.getProjectManager();

    protected ProjectManager getProjectManager() {
        return projectManager;
    }

    public abstract IPath path(ProjectId project);
}
