// Stand-in for SMSSDK's cn.smssdk.EventHandler: receives the outcome of an SMSSDK request.
package cn.smssdk;

public abstract class EventHandler {
    /**
     * event is SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or RESULT_ERROR; on an error data is
     * the Throwable. Called on a background thread.
     */
    public abstract void afterEvent(int event, int result, Object data);
}
