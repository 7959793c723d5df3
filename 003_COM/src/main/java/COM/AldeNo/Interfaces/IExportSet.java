/*
 * The references an export processes, walked with resetLoop and getNext.
 */
package COM.AldeNo.Interfaces;

public interface IExportSet {

    /**
     * @return the number of references
     */
    public int count();

    /**
     * Starts the walk over again at the first reference.
     */
    public void resetLoop();

    /**
     * @return the next reference, or null at the end
     */
    public IReference getNext();
}
