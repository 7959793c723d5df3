/*
 * Status carried by a publishing event: a task started, one of its subtasks finished, the whole
 * publish is done, or it failed or was cancelled.
 */
package com.ralbevex.realtime.event;

public enum PublishingStatusEnum {
    STARTED,
    SUBTASK_FINISHED,
    DONE,
    FAILED,
    CANCELLED
}
