/*
 * Lifecycle callbacks for a request task's future. The start of the task is reported to the client
 * by request identifier. On completion the task is dropped from the client's pending-future map.
 * Unless the result is a retry or the future was cancelled, the requests queued under that
 * identifier are then gathered and told of success or failure.
 */
package com.tencent.component.net.http;

import com.tencent.component.net.http.request.AsyncHttpRequest;
import com.tencent.component.utils.thread.Future;
import com.tencent.component.utils.thread.FutureListener;

import java.util.ArrayList;

class RequestFutureListener implements FutureListener {
    final AsyncHttpClient client;
    final AsyncHttpClient.RequestEntry requestEntry;

    RequestFutureListener(AsyncHttpClient client, AsyncHttpClient.RequestEntry re) {
        this.client = client;
        this.requestEntry = re;
    }

    @Override
    public void onFutureBegin(Future future) {
        String key = requestEntry.request.getIdentifier();
        client.onHttpTaskBegin(key);
    }

    @Override
    public void onFutureDone(Future future) {
        String key = requestEntry.request.getIdentifier();

        // synchronize on pendingRequestFutures
        synchronized (client.pendingRequestFutures) {
            // Removal happens before the retry and cancel checks, so it is done for every finished
            // future.
            client.pendingRequestFutures.remove(key);
        }

        AsyncHttpResult result = (AsyncHttpResult) future.get();

        // retry request, do nothing
        if ((result != null) && result.getStatus().isRetrying())
            return;

        // if the future is cancelled, the listener will be notified by onRequestCancelled
        if (future.isCancelled())
            return;

        ArrayList<AsyncHttpRequest> pendingRequests = new ArrayList<AsyncHttpRequest>();
        // Fills the list with the requests queued under this identifier; these are the ones
        // notified below.
        client.collectPendingRequest(key, true, pendingRequests);

        client.onHttpTaskFinish(pendingRequests, requestEntry.request, result);

        // A null result is reported as a failure.
        if (result != null && result.getStatus().isSucceed()) {
            client.notifySucceed(pendingRequests, result);
        } else {
            client.notifyFailed(pendingRequests, result);
        }
    }
}
