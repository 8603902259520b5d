package com.tencent.component.net.http;

import com.tencent.component.net.http.request.AsyncHttpRequest;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.collections.MultiHashMap;
import com.tencent.component.utils.thread.Future;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Clock callback that times out whole queues of requests sharing an identifier. It returns true
 * while any request is still enqueued.
 */
class TimeoutChecker implements OnClockListener {

    final AsyncHttpClient client;

    TimeoutChecker(AsyncHttpClient client) {
        this.client = client;
    }

    @Override
    public boolean onClockArrived(Clock clock) {

        // Filled while holding the lock and acted on after it, so listeners run without holding
        // enqueuedRequests.
        MultiHashMap<String, AsyncHttpRequest> timeoutRequests = new MultiHashMap<String, AsyncHttpRequest>();

        synchronized (client.enqueuedRequests) {

            for (Map.Entry<String, HashSet<AsyncHttpRequest>> entry : client.enqueuedRequests.entrySet()) {

                HashSet<AsyncHttpRequest> requests = entry.getValue();
                if ((requests == null) || (requests.size() <= 0)) {
                    continue;
                }

                long timeLine = -1;
                AsyncHttpRequest oldRequest = null;
                // find the earliest enqueue time in this queue
                for (AsyncHttpRequest request : requests) {
                    // oldRequest ends up as the last request iterated; its timeout and identifier
                    // stand for the whole queue.
                    oldRequest = request;

                    if (request == null) {
                        continue;
                    }

                    Long enqueueTime = (Long) request.getExtra("statistics.enqueque.time");
                    if (enqueueTime == null) {
                        continue;
                    }

                    // Missing or non-positive enqueue times are ignored when finding the earliest
                    // one.
                    if (enqueueTime <= 0) {
                        continue;
                    }

                    if (timeLine == -1) {
                        timeLine = enqueueTime;
                    } else {
                        timeLine = Math.min(timeLine, enqueueTime);
                    }
                }

                // all requests in the queue are assumed to share the same timeout,
                // so the whole queue times out together
                long timespentInQueue = System.currentTimeMillis() - timeLine;
                // If no request had a valid enqueue time, timeLine stays -1 and the queue has not
                // started its time yet.
                if (timeLine != -1 && timespentInQueue >= oldRequest.getTimeout()) {
                    // A copy, as other threads change the live set once the lock is released.
                    timeoutRequests.put(oldRequest.getIdentifier(), new HashSet<AsyncHttpRequest>(requests));
                }
            }
        }

        if (timeoutRequests.size() > 0) {
            for (Map.Entry<String, HashSet<AsyncHttpRequest>> entry : timeoutRequests.entrySet()) {
                String key = entry.getKey();

                // Taking the future out of the map means a later tick finds nothing for this key.
                // Only futures that are still running trigger callbacks.
                Future<?> future = client.pendingRequestFutures.remove(key);
                if ((future != null) && !future.isCancelled() && !future.isDone()) {

                    HashSet<AsyncHttpRequest> requests = entry.getValue();
                    if ((requests == null) || (requests.size() <= 0)) {
                        continue;
                    }
                    // Dequeued, so the task's late result answers none of the timed-out requests.
                    client.collectPendingRequest(key, true, new ArrayList<AsyncHttpRequest>());

                    for (AsyncHttpRequest request : requests) {
                        AsyncRequestListener l = request.getRequestListener();
                        if (l != null) {
                            // The future is not cancelled here; its requests were dequeued above.
                            l.onRequestTimeout(request);
                        }
                    }
                }
            }
        }

        return client.enqueuedRequests.size() > 0;
    }
}
