package TelreZo;

import java.io.Serializable;

public final class APPCAP implements Serializable {

	/**
	 * The definition value: 1
	 */
	public static final int _APPCAP_DELTAPATCH = 1;

	/**
	 * Declared before the constants because static initializers run in textual order, and each
	 * constructor stores itself here. Its length must equal the number of constants.
	 */
	private static APPCAP[] __values = new APPCAP[1];

	/**
	 * The definition value: 1
	 */
	public static final APPCAP APPCAP_DELTAPATCH = new APPCAP(0,
			_APPCAP_DELTAPATCH, "APPCAP_DELTAPATCH");

	private String name = new String();
	private int __value;

	private APPCAP(int index, int value, String name) {
		this.name = name;
		this.__value = value;
		__values[index] = this;
	}

	/**
	 * Returns null for any value that has no constant.
	 */
	public static APPCAP fromValue(int value) {
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].getValue() == value)
				return __values[i];
		}
		return null;
	}

	public static APPCAP fromString(String name) {
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].toString().equals(name))
				return __values[i];
		}
		return null;
	}

	public int getValue() {
		return __value;
	}

	public String toString() {
		return name;
	}

}
