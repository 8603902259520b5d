package TelreZo;

import java.io.Serializable;

public final class FORUM_TYPE implements Serializable {

	/**
	 * 圈子
	 * 
	 * 
	 * The definition value: 1
	 */
	public static final int _QUANZI = 1;

	/**
	 * 论坛
	 * 
	 * 
	 * The definition value: 2
	 */
	public static final int _LUNTAN = 2;

	/**
	 * Must stay above the constants, whose constructors fill it during class initialization.
	 * Length two matches QUANZI and LUNTAN at indexes 0 and 1.
	 */
	private static FORUM_TYPE[] __values = new FORUM_TYPE[2];

	/**
	 * 圈子
	 * 
	 * 
	 * The definition value: 1
	 */
	public static final FORUM_TYPE QUANZI = new FORUM_TYPE(0, _QUANZI,
			"QUANZI");

	/**
	 * 论坛
	 * 
	 * 
	 * The definition value: 2
	 */
	public static final FORUM_TYPE LUNTAN = new FORUM_TYPE(1, _LUNTAN, "LUNTAN");

	private String name = new String();
	private int __value;

	private FORUM_TYPE(int index, int value, String name) {
		this.name = name;
		this.__value = value;
		__values[index] = this;
	}

	/**
	 * An unknown value such as 3 yields null.
	 */
	public static FORUM_TYPE fromValue(int value) {
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].getValue() == value)
				return __values[i];
		}
		return null;
	}

	/**
	 * Matches the exact, case-sensitive constant name; a null or unknown name yields null.
	 */
	public static FORUM_TYPE fromString(String name) {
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
