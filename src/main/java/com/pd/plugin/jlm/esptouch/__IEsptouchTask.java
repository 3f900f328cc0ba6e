/*
 * Declares the same three task methods as IEsptouchTask, plus a DEBUG constant set to true.
 */
package com.pd.plugin.jlm.esptouch;

/**
 * Esptouch task interface
 */
public interface __IEsptouchTask {

    boolean DEBUG = true;

    public IEsptouchResult executeForResult() throws RuntimeException;

    public boolean isCancelled();

    public void interrupt();
}
