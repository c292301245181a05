/*
 * Stand-in for Google Play services' Task: an asynchronous result that does not fail here; its
 * listeners run on the main looper once it is set.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    public void setResult(TResult result) {
        this.result = result;
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            main.post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            main.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return complete;
    }

    public TResult getResult() {
        return result;
    }

    /**
     * Always null, as tasks here never fail; a real failed task gives its exception.
     */
    public Exception getException() {
        return null;
    }
}
