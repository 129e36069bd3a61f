/*
 * A plain mutable holder that the caller fills in; until it does, success is false and data and
 * message are null.
 */
package com.wellaren.manager.result;

/**
 * The answer of a forum call: whether it succeeded, its data, and the forum's message.
 */
public final class TaskResult<T> {
    public boolean success;
    public T data;
    public String message;
}
