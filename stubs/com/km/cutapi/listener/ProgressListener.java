// Stand-in for the cut server client's upload progress callback (outside code, not served).
package com.km.cutapi.listener;

public interface ProgressListener {
    /** bytes: how much of the file is sent; percentage: 0 to 100. */
    void onProgress(long bytes, int percentage);
}
