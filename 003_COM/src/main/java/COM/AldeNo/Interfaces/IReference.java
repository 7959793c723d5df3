/*
 * A reference to a page or blob that the export writes to disk: a URI definition with the name
 * it is written under, its bytes, and the state of its processing (not processed, processing,
 * processed, or failed with an error code).
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Export.ReferenceException;

import com.ralbevex.cs.core.uri.Definition;

import java.util.Map;

public interface IReference extends Definition {

    /**
     * Reads the reference's settings from the ICS; allowed once.
     */
    public void populate(ICS ics) throws ReferenceException;

    /**
     * Sets the arguments of the reference; allowed once.
     */
    public void setParameters(Map args, ICS ics) throws ReferenceException;

    /**
     * @return the name under which the reference is written to disk
     */
    public String getDiskName(ICS ics);

    /**
     * @return true if the reference has to be written
     */
    public boolean needsExport(ICS ics);

    /**
     * @return true if the referenced object no longer exists, so its file has to be removed
     */
    public boolean isObsolete(ICS ics);

    /**
     * @return the bytes to write
     */
    public byte[] getBits(ICS ics);

    /**
     * @return true if the reference is not processed yet and has no error
     */
    public boolean canProcess();

    public void setProcessing();

    public void setProcessed();

    public void setFailed(int error);

    public boolean processingFailed();
}
