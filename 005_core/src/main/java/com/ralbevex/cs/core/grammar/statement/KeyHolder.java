/*
 * Describes one selected item of a parsed select clause: a field name, an optional alias, and
 * flags that tell which selection form produced it, such as a whole-object selection or a nested
 * statement. SelectClauseListener uses these as map keys, so equals and hashCode decide when two
 * selections collapse into one entry.
 */
package com.ralbevex.cs.core.grammar.statement;

/**
 * Holds the key part of the key => value pair for a select clause in a search query
 */
public class KeyHolder {
    /**
     * Shared key for a plain this.* selection; it is mutable, so a setter called on it changes the
     * key in every map that holds it.
     */
    public static final KeyHolder THIS_ALL = new KeyHolder();

    static {
        THIS_ALL.setFieldName("this.*");
    }

    private String fieldName;

    private String   alias;
    private boolean isNestedFieldAll;
    private boolean isFieldAll;
    private boolean isResolved;
    private boolean nestedStatement;
    private boolean isNestedThisAll;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Each flag has two setter names, an isX form and a plain form, and both write the same field.
     */
    public void setIsNestedFieldAll(boolean nestedFieldAll) {
        this.isNestedFieldAll = nestedFieldAll;
    }

    public boolean isNestedFieldAll() {
        return isNestedFieldAll;
    }


    public void setNestedFieldAll(boolean nestedFieldAll) {
        isNestedFieldAll = nestedFieldAll;
    }

    public void setIsFieldAll(boolean fieldAll) {
        this.isFieldAll = fieldAll;
    }

    public boolean isFieldAll() {
        return isFieldAll;
    }

    public void setFieldAll(boolean fieldAll) {
        this.isFieldAll = fieldAll;
    }


    @Override
    public String toString() {
        return "KeyHolder{" +
                "fieldName='" + fieldName + '\'' +
                ", alias='" + alias + '\'' +
                ", isNestedFieldAll=" + isNestedFieldAll +
                ", nestedStatement=" + nestedStatement +
                ", isNestedThisAll=" + isNestedThisAll +
                '}';
    }

    public boolean isResolved() {
        return isResolved;
    }

    public void setResolved(boolean resolved) {
        isResolved = resolved;
    }

    /**
     * Equality covers fieldName, alias, isFieldAll, isNestedFieldAll and isResolved but not
     * nestedStatement or isNestedThisAll, so keys that differ only in those two flags are equal
     * and a later put into the same map replaces the earlier value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyHolder keyHolder = (KeyHolder) o;

        if (isFieldAll != keyHolder.isFieldAll) return false;
        if (isNestedFieldAll != keyHolder.isNestedFieldAll) return false;
        if (isResolved != keyHolder.isResolved) return false;
        if (alias != null ? !alias.equals(keyHolder.alias) : keyHolder.alias != null) return false;
        if (fieldName != null ? !fieldName.equals(keyHolder.fieldName) : keyHolder.fieldName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal keys always get equal hash
        // codes.
        int result = fieldName != null ? fieldName.hashCode() : 0;
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (isNestedFieldAll ? 1 : 0);
        result = 31 * result + (isFieldAll ? 1 : 0);
        result = 31 * result + (isResolved ? 1 : 0);
        return result;
    }

    public void setNestedStatement(boolean nestedStatement) {
        this.nestedStatement = nestedStatement;
    }

    public boolean isNestedStatement() {
        return nestedStatement;
    }

    public void setIsNestedThisAll(boolean nestedThisAll) {
        this.isNestedThisAll = nestedThisAll;
    }

    public boolean isNestedThisAll() {
        return isNestedThisAll;
    }

    public void setNestedThisAll(boolean nestedThisAll) {
        isNestedThisAll = nestedThisAll;
    }
}
