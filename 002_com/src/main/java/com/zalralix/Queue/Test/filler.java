/*
 * Writer thread for the queue test: each instance adds count strings, tagged with its id and the
 * loop index, to one Queue and then prints that it finished.
 */
package com.zalralix.Queue.Test;

import com.zalralix.Queue.Queue;

// Thread to file recrods to the queue
class filler extends Thread {
	Queue	q;
	int	id;
	int	count;

	filler(int	id,Queue	q,int	count) {
		this.id = id;
		this.q = q;
		this.count = count;
	}
	filler(int	id,String	queueName,int	count) {
		this.id = id;
		this.q = Queue.find(queueName);
		this.count = count;
	}
	public void run() {
		for (int	i = 0;i < count;i++)
			q.add("Filler "+id+" adding object "+i+"\n");
		System.out.println("Finished "+this.toString());
	}
};
