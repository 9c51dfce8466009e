// Stand-in for the play-services tasks OnSuccessListener: called with a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
