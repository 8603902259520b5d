/*
 * Moves data between JCE structs and bytes, using UTF-8 as the server encoding in both directions.
 * A subclass supplies the outgoing struct through buildStruct, and serialize encodes it. For the
 * reply, parseResponse decodes the bytes into a new instance of getResponseClass. That struct,
 * which may be null, goes to fillResponse, which a subclass overrides to fill in the
 * ProtocolResponse.
 */
package com.tencent.component.protocol;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.component.annotation.PluginApi;
import com.tencent.component.net.http.AsyncHttpResult;
import com.tencent.component.utils.log.LogUtil;

@PluginApi(version = 6)
public abstract class JceProtocolRequest extends ProtocolRequest {

	private static final String ENCODING = "UTF-8";

	/**
	 * A null struct gives null. Any failure while writing is rethrown as a RuntimeException that
	 * names the struct's class.
	 */
	public static byte[] encode(JceStruct struct) {
		if (struct == null)
			return null;
		JceOutputStream output = null;
		try {
			output = new JceOutputStream();
			output.setServerEncoding(ENCODING);
			struct.writeTo(output);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("encode wup failed(class:" + struct.getClass().getName() + ")", ex);
		}
		return output.toByteArray();
	}

	public static JceStruct decode(Class<?> cls, byte[] data) {
		// Null class, null data or zero-length data all return null without creating an instance.
		if (cls == null || data == null || data.length <= 0) {
			return null;
		}
		JceStruct jce = null;
		JceInputStream input = null;
		try {
			jce = (JceStruct) cls.newInstance();
			input = new JceInputStream(data);
			input.setServerEncoding(ENCODING);
			jce.readFrom(input);
			return jce;
		} catch (IllegalAccessException iae) {
			return null;
		} catch (InstantiationException e) {
			return null;
		} catch (JceDecodeException e) {
			e.printStackTrace();
			throw new RuntimeException("decode wup failed(class:" + cls.getName() + ")", e);
		}
	}

	public abstract Class<?> getResponseClass();

	public abstract JceStruct buildStruct();

	@Override
	public byte[] serialize() {
		JceStruct req = buildStruct();
		// A null struct is sent as an empty body rather than as null.
		if (req == null)
			return new byte[0];
		else
			return encode(req);
	}

	@Override
	protected ProtocolResponse parseResponse(byte[] data) {
		JceStruct w = null;
		try {
			// Decode exceptions are only logged. w stays null, and fillResponse still runs with
			// it.
			w = decode(getResponseClass(), data);
		} catch (Exception ex) {
			LogUtil.e("ProtocolRequest", "decode failed( " + getDescription() + ")." + ex.getMessage(), ex);
		}
		ProtocolResponse resp = new ProtocolResponse(false);
		fillResponse(w, resp);
		return resp;
	}

	@Override
	protected ProtocolResponse handleFailure(AsyncHttpResult.FailDescription desc){
		// Failures give no response object at this level.
		return null;
	}
	
	protected void fillResponse(JceStruct w, ProtocolResponse response) {

	}
}
