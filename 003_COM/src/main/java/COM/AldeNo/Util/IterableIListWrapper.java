/*
 * Lets an IList be walked with a for-each loop. iterator() returns an iterator that moves this
 * wrapper's own current row forward one step per next(). Each step hands out a SingleRowIListView
 * around the same list, a wrapper that refuses the operations that would change or reposition the
 * row during iteration.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.IList;

import java.util.Iterator;
import java.util.NoSuchElementException;

import oracle.javatools.annotations.Exported;

@Exported
public class IterableIListWrapper extends IListWrapper implements IList, Iterable<IList>
{

	public IterableIListWrapper(IList list)
	{
		super(list);
	}

	@Override
	public Iterator<IList> iterator()
	{
		return new IListIterator(this);
	}

	private static class IListIterator implements Iterator<IList>
	{

		private final IList _list;
		/**
		 * Counts the rows already visited. It starts at 0 and is incremented before moveTo, so
		 * rows are addressed from 1 and the last call reaches numRows().
		 */
		private int currentRow;

		private IListIterator(IList list)
		{
			currentRow = 0;
			_list = list;
		}

		@Override
		public boolean hasNext()
		{
			return currentRow < _list.numRows();
		}

		@Override
		public IList next() throws NoSuchElementException
		{
			if (!hasNext())
				throw new NoSuchElementException();
			else
			{
				// Moves the cursor of the list being iterated, which is also the list each
				// returned view wraps; for an empty list, hasNext is false at once and next
				// throws.
				_list.moveTo(++currentRow);
				return new SingleRowIListView(_list);
			}
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException("Can't remove rows from IList");
		}

	}

	/**
	 * Blocks flush, row moves, clone and rename, so the iterator stays the only thing that changes
	 * the current row.
	 */
	private static class SingleRowIListView extends IListWrapper
	{

		SingleRowIListView(IList listSetToRowToExpose)
		{
			super(listSetToRowToExpose);
		}

		@Override
		public void flush()
		{
			throw new UnsupportedOperationException("Can't flush IterableIList rows");
		}

		@Override
		public boolean moveTo(int rowIndex)
		{
			throw new UnsupportedOperationException(
					"Can't explicitly switch rows in IterableIList during iteration (this is done automatically by the Iterator.");
		}

		@Override
		public boolean moveToRow(int mode, int value)
		{
			throw new UnsupportedOperationException(
					"Can't explicitly switch rows in IterableIList during iteration (this is done automatically by the Iterator.");
		}

		@Override
		public IList clone(String newname)
		{
			throw new UnsupportedOperationException("Can't clone IterableIList row during iteration");
		}

		@Override
		public void rename(String newname)
		{
			throw new UnsupportedOperationException("Can't rename IterableIList row during iteration");
		}
	}

}
