/*
 * Pools connected commerce engines in an open-addressing table keyed by engine class together with
 * IEngineProperties equality. Each slot is a CommerceHashItem holding a stack of idle engines. get
 * pops one or, if none is idle, creates and connects a fresh engine. save enters the key if it is
 * new and pushes the engine. Both are synchronized, so the table and the stacks change under the
 * pool's lock.
 */
package com.zalralix.cscommerce.cscommerceengine;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;

public  class CommerceHash {
	private CommerceHashItem[] hashtable = null;
	private int hashsize = 0;
	private int hashfull = 0;
	private int hashcount = 0;
	/**
	 * Probe step added after a collision before the index is masked again.
	 */
	private static int HASH_SKIP = 11;
	
	private ICommerceEngine CreateAndConnect (IEngineFactory f, IEngineProperties p)
              throws AssetException {
		ICommerceEngine x = f.newCommerceEngine();
		try {
		  // The engine connects with p.clone() rather than with the pool key p itself.
		  x.connect((IEngineProperties)p.clone());
		} catch(CommerceEngineException ex) {
		  ex.printStackTrace();
		  throw new AssetException(ex.getMessage());
		}
		return x;
	}

	private CommerceHashItem Lookup (String engineClass, IEngineProperties p) {
		if (hashtable == null){
			return null;
		}
		// Masking with hashsize-1 works because sizes are powers of two (8, then doubled).
		// Example: with size 8, slot 5 collides and probes 5+11=16, and 16&7 gives slot 0.
		int hashval = p.hashCode() + engineClass.hashCode();
		while (true) {
			hashval = hashval&(hashsize-1);
			CommerceHashItem rval = hashtable[hashval];
			if (rval == null)
				return null;
			if (rval.getProperties().equals(p) && (rval.getEngine().compareTo(engineClass) == 0))
				return rval;
			hashval = hashval + HASH_SKIP;
		}
	}

	private void NewTable (int size) {
		hashtable = new CommerceHashItem[size];
		hashsize = size;
		// Growth threshold is three quarters of the size: 6 for 8, 12 for 16.
		hashfull = (size * 3) >> 2;
	}


	private CommerceHashItem Enter (String engineClass, IEngineProperties p)
	{
		if (hashtable == null)
			NewTable(8);
		int hashval = p.hashCode() + engineClass.hashCode();
		while (true) {
			hashval = hashval&(hashsize-1);
			CommerceHashItem rval = hashtable[hashval];
			if (rval == null) {
				rval = new CommerceHashItem(engineClass, p);
				hashtable[hashval] = rval;
				hashcount++;
				// On reaching the threshold, every item is rehashed into a table twice the size;
				// hashcount stays the same because no item is dropped.
				if (hashcount == hashfull) {
					CommerceHashItem[] oldtable = hashtable;
					int oldsize = hashsize;
					NewTable(oldsize << 1);
					for (int i = 0; i < oldsize; i++) {
						CommerceHashItem item = oldtable[i];
						if (item == null)
							continue;
						hashval = item.getProperties().hashCode() + item.getEngine().hashCode();
						while (true) {
							hashval = hashval&(hashsize-1);
							if (hashtable[hashval] == null) {
								hashtable[hashval] = item;
								break;
							}
							hashval = hashval + HASH_SKIP;
						}
					}
				}
				return rval;
			}
			if (rval.getProperties().equals(p) && (rval.getEngine().compareTo(engineClass) == 0))
				return
					rval;
			hashval = hashval + HASH_SKIP;
		}
	}

	synchronized public ICommerceEngine get(String engineClass, IEngineFactory f, IEngineProperties p)
              throws AssetException {
		CommerceHashItem item = Lookup(engineClass, p);
		if (item == null) 
			return CreateAndConnect(f, p); 
		ICommerceEngine x = item.get();
		if (x == null) 
			return CreateAndConnect(f, p);
		
		return x;	
	}

	synchronized public void save(String engineClass, IEngineProperties p, ICommerceEngine e)
	{
		CommerceHashItem item = Enter(engineClass, p);
		item.save(e);
	}	

}
