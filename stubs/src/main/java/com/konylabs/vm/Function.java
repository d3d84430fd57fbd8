// Stand-in for Kony's handle on a JavaScript function (the host program is not here).
package com.konylabs.vm;

public interface Function {
    Object[] execute(Object[] args) throws Exception;
}
