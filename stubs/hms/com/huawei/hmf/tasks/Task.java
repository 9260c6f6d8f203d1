/*
 * Stand-in for Huawei's HMF task, which no registry here serves: a result that another thread
 * completes. It compiles with the library and is not shipped in it.
 */
package com.huawei.hmf.tasks;

public class Task<T> {
    private volatile boolean complete;
    private T result;
    private RuntimeException failure;

    public synchronized void complete(T result, RuntimeException failure) {
        this.result = result;
        this.failure = failure;
        this.complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Throws the failure of a failed task.
     */
    public synchronized T getResult() {
        if (failure != null) {
            throw failure;
        }
        return result;
    }
}
