/*
 * Stand-in for the shouzhong scanner's result, which no registry here serves: the decoded text.
 */
package com.shouzhong.scanner;

public class Result {
    public String data;

    public Result(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data == null ? "" : data;
    }
}
