/*
 * One asset that another asset depends on: its type and id, the kind of dependency (for example
 * "V" for a dependency on the exact version, "E" on existence) and, where known, the version. Two
 * entries are equal when type and id are, so a list holds an asset once whatever the kind.
 */
package com.zalralix.xcelerate.asset;

import java.io.Serializable;

/**
 * An asset that another asset depends on.
 */
public class DependentAsset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final Long id;
    private final String depType;
    private Integer version;

    public DependentAsset(String type, Long id, String depType) {
        this.type = type;
        this.id = id;
        this.depType = depType;
    }

    public String getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public String getDepType() {
        return depType;
    }

    /** The version depended on, or null. */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DependentAsset))
            return false;
        DependentAsset other = (DependentAsset) o;
        return (type == null ? other.type == null : type.equals(other.type))
            && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return type + ":" + id + "(" + depType + ")";
    }
}
