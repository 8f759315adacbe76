/*
 * Hands the result of FRESH-sourced Experiment values to the activation delegate, then completes
 * the callback.
 */
package com.apptimize;

public class ReportHandler implements ResponseHandler {

    public static int hits = 0;

    ActivationHandler delegate;

    public ReportHandler(ActivationHandler delegate) {
        this.delegate = delegate;
        if (FlowCounter.count != 0) {
            hits++;
        }
    }

    @Override
    public void onResponse(MetadataSource request, Value value, EvalContext context,
                           Callback callback) {
        int flag = hits;
        // For any other source or value type, the delegate is skipped and only onDone runs.
        if (request == MetadataSource.FRESH && value instanceof Experiment) {
            delegate.handle(((Experiment) value).getResult());
        }

        callback.onDone();

        if (flag != 0) {
            FlowCounter.count++;
        }
    }
}
