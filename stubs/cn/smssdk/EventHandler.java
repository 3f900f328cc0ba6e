/*
 * Stand-in for the Mob SMSSDK (cn.smssdk): a local sign-in code service with no network.
 */
package cn.smssdk;

/** Receives the results of SMSSDK calls, on a background thread. */
public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
