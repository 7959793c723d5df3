/*
 * Describes one leaf condition of a query tree (a field, an operation, its values and a negate
 * flag) and supplies two shared marker nodes, AND and OR, that stand for joining operators rather
 * than conditions.
 */
package com.ralbevex.cs.core.search.query;

import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public interface ConditionNode {

    /**
     * Marker instance with no field, operation or values, and negate always false; code reading a
     * tree can tell it apart by identity or by its toString of "AND".
     */
    public ConditionNode AND = new ConditionNode() {
        @Override
        public String getFieldName() {
            return null;
        }

        @Override
        public Operation getOperation() {
            return null;
        }

        @Override
        public List getValues() {
            return null;
        }

        @Override
        public boolean isNegate() {
            return false;
        }

        public String toString() {
            return "AND";
        }
    };

    /**
     * Same shape as AND, differing only in toString returning "OR".
     */
    public ConditionNode OR = new ConditionNode() {
        @Override
        public String getFieldName() {
            return null;
        }

        @Override
        public Operation getOperation() {
            return null;
        }

        @Override
        public List getValues() {
            return null;
        }

        @Override
        public boolean isNegate() {
            return false;
        }

        public String toString() {
            return "OR";
        }
    };


    public String getFieldName();

    public Operation getOperation();

    /**
     * Raw List, so element types are not checked here.
     */
    public List getValues();

    public boolean isNegate();
}
