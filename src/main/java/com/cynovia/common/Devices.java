package com.cynovia.common;

import android.os.Build;

public class Devices {
	/**
	 * The model name, led by the manufacturer unless the model already starts with it.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		}
		return manufacturer + " " + model;
	}
}
