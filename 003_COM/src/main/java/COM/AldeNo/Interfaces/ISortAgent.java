/*
 * Gives a sort routine indexed access to the items it sorts, so that any container can be sorted
 * in place.
 */
package COM.AldeNo.Interfaces;

public interface ISortAgent {

	/**
	 * @return the item at the index
	 */
	public Object getObject(int index);

	/**
	 * @return true if item a belongs before item b
	 */
	public boolean moveInFront(Object a, Object b);

	/**
	 * Exchanges the items at the two indexes.
	 */
	public void swap(int a, int b);
}
