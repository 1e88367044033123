/*
 * Stand-in for the shouzhong scanner's result callback, which no registry here serves.
 */
package com.shouzhong.scanner;

public interface Callback {
    void result(Result result);
}
