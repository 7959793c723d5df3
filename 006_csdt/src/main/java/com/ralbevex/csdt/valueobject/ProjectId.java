/*
 * Identifies a workspace project by its name. Two ids with the same name are equal, so an id can
 * key maps and preference nodes; the empty id has the name "" and stands for no project (a null
 * name).
 */
package com.ralbevex.csdt.valueobject;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

public final class ProjectId {

    private static final ProjectId EMPTY = new ProjectId("");

    private final String name;

    private ProjectId(String name) {
        this.name = name;
    }

    public static ProjectId from(String name) {
        return name == null ? EMPTY : new ProjectId(name);
    }

    public static ProjectId of(IProject project) {
        return new ProjectId(project.getName());
    }

    public static ProjectId empty() {
        return EMPTY;
    }

    public String name() {
        return name;
    }

    /**
     * True for the empty id, which names no project.
     */
    public boolean none() {
        return name.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProjectId && Objects.equals(name, ((ProjectId) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
