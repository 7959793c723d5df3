/*
 * Singly linked node holding one idle connected engine. CommerceHashItem links these nodes into
 * its stack with setNext, newest first.
 */
package com.zalralix.cscommerce.cscommerceengine;

import com.zalralix.commerceengine.ICommerceEngine;

public class CommerceHashMemberItem {
	private CommerceHashMemberItem next;
	private ICommerceEngine connectedEngine;
	
	public CommerceHashMemberItem (ICommerceEngine connectedEngine) {
		this.connectedEngine = connectedEngine;
		this.next = null;
	}

	public CommerceHashMemberItem getNext() {
		return next;
	}

	public void setNext(CommerceHashMemberItem i) {
		next = i;
	}

	public ICommerceEngine getEngine() {
		return connectedEngine;
	}
}
