/*
 * Turns a server reply about consumed transactions into a result code and a list of Purchase
 * objects. The reply is JSON with a numeric resCode and a results array of objects holding
 * transactionId and result. Entries are kept when their result is 0 or 2, or all entries when
 * isPurchase is false. The deprecated constructor picks matching Purchase objects out of a
 * caller's list, while the other builds bare PurchaseImpl objects holding only the transaction id.
 * A JSON error sets result to -999.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
	private boolean isPurchase = true;
	private int result = -1;
	private List<Purchase> mPurchases = new ArrayList<Purchase>();

	@Deprecated
	public ConsumeData(List<Purchase> purchases, boolean isPurchase, String response) {
		this.isPurchase = isPurchase;
		parseResponse(purchases, response);
	}
	
	public ConsumeData(boolean isPurchase, String response) {
		this.isPurchase = isPurchase;
		parseResponse(response);
	}

	public int getResult() {
		return result;
	}

	public List<Purchase> getConsumeData() {
		return mPurchases;
	}

	/**
	 * Each kept receipt moves the first Purchase with the same transaction id from the caller's
	 * list into mPurchases, so the list passed in is changed. When resCode is nonzero and
	 * isPurchase is false, all remaining purchases are moved.
	 */
	private void parseResponse(List<Purchase> purchases, String response) {
		try {
			result = getResultCode(response);

			if (result == 0) {
				List<Result> receipts = getResultData(response);

				if (receipts.size() > 0) {
					for (Result r : receipts) {
						if (r.result == 0 || r.result == 2 || isPurchase == false) {
							for (int i = 0; i < purchases.size(); i++) {
								if (purchases.get(i).getTransactionId() == r.transactionId) {
									mPurchases.add(purchases.get(i));
									purchases.remove(i);
									break;
								}
							}
						}
					}
				}
			} else {
				if (result != 0 && isPurchase == false) {
					while (!purchases.isEmpty()) {
						mPurchases.add(purchases.remove(0));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = -999;
		}
	}

	/**
	 * Example:
	 * {"resCode":0,"results":[{"transactionId":"12","result":2},{"transactionId":"13","result":1}]}
	 * keeps only 12 when isPurchase is true, and keeps both when it is false.
	 */
	private void parseResponse(String response) {
		try {
			result = getResultCode(response);

			if (result == 0) {
				List<Result> receipts = getResultData(response);

				if (receipts.size() > 0) {
					for (Result r : receipts) {
						if (r.result == 0 || r.result == 2 || isPurchase == false) {
							PurchaseImpl impl = new PurchaseImpl();
							impl.setTransactionId(r.transactionId);
							mPurchases.add(impl);
						}
					}
				}
			} else {
				// With a nonzero resCode, only the non-purchase case lists transactions, and it
				// takes every entry whatever its result.
				if (result != 0 && isPurchase == false) {
					List<Result> receipts = getResultData(response);

					if (receipts.size() > 0) {
						for (Result r : receipts) {
							PurchaseImpl impl = new PurchaseImpl();
							impl.setTransactionId(r.transactionId);
							mPurchases.add(impl);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = -999;
		}
	}
	
	/**
	 * A missing transactionId becomes 0 and a missing result becomes -1. On a JSON error the catch
	 * sets the result field, not the local, to -999 and returns what was parsed so far; a reply
	 * with no results array therefore gives an empty list and result -999.
	 */
	private List<Result> getResultData(String json) {
		List<Result> results = new ArrayList<Result>();

		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("results");
			long transactionId = 0;
			int result = -1;

			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.getJSONObject(i);
				transactionId = 0;
				result = -1;

				if (data.has("transactionId")) {
					transactionId = Long.parseLong(data.getString("transactionId"));
				}

				if (data.has("result")) {
					result = data.getInt("result");
				}

				results.add(new Result(transactionId, result));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = -999;
		}

		return results;
	}

	/**
	 * Returns -1 for a null or empty reply, or for one without resCode.
	 */
	private int getResultCode(String json) throws JSONException {
		int resultCode = -1;

		if (json != null && json.length() > 0) {
			JSONObject object = new JSONObject(json);

			if (object.has("resCode")) {
				resultCode = object.getInt("resCode");
			}
		}

		return resultCode;
	}

	public class Result {
		public long transactionId;
		public int result;
		
		public Result(long tid, int result) {
			this.transactionId = tid;
			this.result = result;
		}
	}
}
