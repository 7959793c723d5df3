/*
 * A unit of unpacking work that an executor runs, possibly several times while it waits for its
 * data: each run returns the task's status, which the caller can also read at any time, and the
 * resource groups it saved.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;

import java.util.List;
import java.util.concurrent.Callable;

public interface Task extends Callable<TaskStatus> {

	TaskStatus getCurrentStatus();

	/** A name unique among the tasks of this server. */
	String getIdentifier();

	List<ResourceGroup> getResources();
}
