/*
 * Read-only view of a data source key's names, dates, description, sites, files, size and status
 * code, plus the date its index entry was last updated.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Date;

public interface DSKeyInfo
{

    public String getName();

    public String getNaturalName();

    public Date getModifedDate();

    public String getDescription();

    public String getSites();

    public String getElementFile();

    public String getMainFile();

    public long getSize();

    public String getStatusCode();

    /** Utility to get the IDX entry updated date
     * for this Data Source key info if one exists.
     * @return the entry updated date
     */
    public Date getEntryUpdatedDate();
}
