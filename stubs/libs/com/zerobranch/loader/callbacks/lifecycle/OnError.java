// Stand-in for the file loader library's OnError: receives a failed URL and the cause on the main
// thread.
package com.zerobranch.loader.callbacks.lifecycle;

public interface OnError {
    void apply(String url, Throwable throwable);
}
