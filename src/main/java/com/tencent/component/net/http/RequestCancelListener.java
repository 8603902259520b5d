/*
 * Cancel callback for a request's future; it hands the cancellation to the client together with
 * the request entry it was built for.
 */
package com.tencent.component.net.http;

import com.tencent.component.utils.thread.Future;

class RequestCancelListener implements Future.CancelListener {

    final AsyncHttpClient client;
    final AsyncHttpClient.RequestEntry requestEntry;

    RequestCancelListener(AsyncHttpClient client, AsyncHttpClient.RequestEntry entry) {
        this.client = client;
        this.requestEntry = entry;
    }

    @Override
    public void onCancel() {
        client.onHttpTaskCancelled(requestEntry);
    }
}
