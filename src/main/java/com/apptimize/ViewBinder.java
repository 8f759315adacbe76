/*
 * Contract for attaching a value holder to a view and later detaching it.
 */
package com.apptimize;

import android.view.View;

public interface ViewBinder {

    void bindView(final ValueHolder holder, final View view);

    void unbindView(ValueHolder holderInvoking);
}
