package com.SoldeBex.Data;

//------------------------------------------------------------------------------
// An iterator that may fail while it reads, and that can start over.
//------------------------------------------------------------------------------
public interface ResetableIterator<T>
{
	public boolean hasNext() throws Exception;

	public T next() throws Exception;

	public void reset() throws Exception;
}
