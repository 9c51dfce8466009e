// Stand-in for the file loader library's ReceivedFileSource: receives a downloaded file's bytes
// and its URL on the main thread.
package com.zerobranch.loader.callbacks.receiving;

public interface ReceivedFileSource {
    void set(byte[] bytes, String url);
}
