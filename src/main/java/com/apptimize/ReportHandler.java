package com.apptimize;

public class ReportHandler implements ResponseHandler {

    public static int hits = 0;

    EventReporter delegate;

    public ReportHandler(EventReporter delegate) {
        this.delegate = delegate;
        if (FlowCounter.count != 0) {
            hits++;
        }
    }

    @Override
    public void onResponse(MetadataSource request, Value value, EvalContext context,
                           Callback callback) {
        int flag = hits;
        if (request == MetadataSource.FRESH && value instanceof Experiment) {
            delegate.report(((Experiment) value).getResult());
        }

        callback.onDone();

        if (flag != 0) {
            FlowCounter.count++;
        }
    }
}
