package net.zalvovan.m.billing.raven.refer;

/**
 * The stores the billing library knows, by their store code.
 */
public enum StoreType {
	GooglePlay("googleplay", "3"),
	Tencent("tencent", "1.0.0"),
	Cosdk("cosdk", "1.0.0");

	private final String type;
	private final String version;

	StoreType(String type, String version) {
		this.type = type;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	/** The version of the store's billing API this library speaks. */
	public String getVersion() {
		return version;
	}

	/** The store with that code (case ignored), or null when unknown. */
	public static StoreType getType(String type) {
		for (StoreType store : values()) {
			if (store.type.equalsIgnoreCase(type)) {
				return store;
			}
		}
		return null;
	}
}
