/*
 * Wraps a ProtocolRequest as an async HTTP POST. It copies the request's sequence number and
 * timeout and turns its request data into the body. equals and hashCode delegate to the wrapped
 * request.
 */
package com.tencent.component.protocol;

import com.tencent.component.net.http.request.AsyncHttpPostRequest;
import com.tencent.component.utils.log.LogUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public class ProtocolHttpRequestWrapper extends AsyncHttpPostRequest {
	public ProtocolRequest request;

	public ProtocolHttpRequestWrapper(ProtocolRequest request) {
		super();
		this.request = request;
		setSeqNo(request.getSeqNo());
		setTimeout(request.getTimeout());
		Object reqData = request.getRequestData();
		// With null data no entity is set at all.
		if (reqData == null) {
			return;
		}

		HttpEntity entity = null;
		// A byte[] is sent as is, a String is encoded as UTF-8, and any other type throws.
		if (reqData instanceof byte[]) {
			entity = new ByteArrayEntity((byte[]) reqData);
		} else if (reqData instanceof String) {
			try {
				entity = new StringEntity((String) reqData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// If the encoding is rejected, entity stays null and setEntity(null) still runs.
				LogUtil.e("ProtocolHttpRequestWrapper", e.getMessage(), e);
			}
		} else {
			throw new RuntimeException("unsupport request data type :" + String.valueOf(reqData.getClass()));
		}
		setEntity(entity);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ProtocolHttpRequestWrapper) {
			ProtocolHttpRequestWrapper w = (ProtocolHttpRequestWrapper) obj;
			// If the other wrapper holds a null request, the result is false even when this
			// request is null too.
			if (w.request != null) {
				return w.request.equals(this.request);
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// A wrapper with no request falls back to identity hashing.
		if (request != null)
			return request.hashCode();
		else
			return super.hashCode();
	}
}
