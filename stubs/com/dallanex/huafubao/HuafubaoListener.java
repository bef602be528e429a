// Stand-in for the Huafubao carrier SDK's error listener.
package com.dallanex.huafubao;

public interface HuafubaoListener {
    /**
     * Returns true when the caller has shown the error itself.
     */
    boolean onError(int code, String message);
}
