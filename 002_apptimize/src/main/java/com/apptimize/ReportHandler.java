package com.apptimize;

public class ReportHandler implements ResponseHandler {

    public static int hits = 0;

    EventReporter delegate;

    public ReportHandler(EventReporter delegate) {
        int flag = hits;
        this.delegate = delegate;
        if (FlowCounter.count != 0) {
            flag++;
            hits = flag;
        }
    }

    @Override
    public void onResponse(HttpRequest request, Value value, EvalContext response,
                           Callback callback) {
        int flag = hits;
        if (request == HttpRequest.FRESH && value instanceof Experiment) {
            delegate.report(((Experiment) value).getResult());
        }

        callback.onDone();

        if (flag != 0) {
            FlowCounter.count++;
        }
    }
}
