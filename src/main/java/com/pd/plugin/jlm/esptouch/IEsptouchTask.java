/*
 * Declares a task that is executed for a result and can be interrupted or checked for
 * cancellation.
 */
package com.pd.plugin.jlm.esptouch;

/**
 * Esptouch task interface
 */
public interface IEsptouchTask {


    public IEsptouchResult executeForResult() throws RuntimeException;

    public boolean isCancelled();

    public void interrupt();
}
