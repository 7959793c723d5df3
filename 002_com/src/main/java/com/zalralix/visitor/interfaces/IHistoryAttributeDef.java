/*
 * Definition of a history attribute: an enable switch, a container name for its instances, and a
 * set of field definitions that are added, tested and removed individually or all at once.
 */
package com.zalralix.visitor.interfaces;

/**
 Interface representing a History attribute.  This interface includes the History fields and field constraints.<P>

 */
public interface IHistoryAttributeDef extends IAttributeDef {

    public boolean  isValid();

    public boolean  isEnabled();
    public void     setEnabled(boolean enabled);

    public String   getInstanceContainer();
    public void     setInstanceContainer(String names);

    public boolean  isFieldDefined(IHistoryAttributeFieldDef def);
    public void     setFieldDef(IHistoryAttributeFieldDef def);
    public void     removeFieldDef(IHistoryAttributeFieldDef def);
    public void     removeAllFieldDefs();

    /**
     * Field definitions are returned as named-object iterators, split into key, non-key, all and
     * reserved groups.
     */
    public INamedObjectIterator   getKeyFieldDefs();
    public INamedObjectIterator   getNonkeyFieldDefs();
    public INamedObjectIterator   getAllFieldDefs();
    public INamedObjectIterator   getReservedFieldDefs();

}
