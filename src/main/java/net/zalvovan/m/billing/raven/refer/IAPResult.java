/*
 * Wraps one IAPResponse constant, and getResponse, getMessage and isSuccess all read through it: a
 * result of PURCHASE_CANCELD gives 5, "Purchase canceled" and false.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * The outcome of a billing call: a response code (0 is success) and its message.
 */
public class IAPResult {
	public enum IAPResponse {
		RESPONSE_OK(0, "Success"),
		INITIALIZE_FAIL(1, "Initialize failed"),
		PARAMETER_INVALIDATE(2, "Invalid parameter"),
		NO_SUPPORTED_API(3, "Not supported API"),
		MARKET_ERROR(4, "Market error"),
		PURCHASE_CANCELD(5, "Purchase canceled");

		private final int response;
		private final String message;

		IAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Must not be null, since getResponse and getMessage dereference it; isSuccess alone would
	 * just return false.
	 */
	private final IAPResponse response;

	public IAPResult(IAPResponse response) {
		this.response = response;
	}

	public int getResponse() {
		return response.getResponse();
	}

	public String getMessage() {
		return response.getMessage();
	}

	public boolean isSuccess() {
		return response == IAPResponse.RESPONSE_OK;
	}
}
