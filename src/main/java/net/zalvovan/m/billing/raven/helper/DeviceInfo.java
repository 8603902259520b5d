/*
 * A holder of device details as text: each setter overwrites one field with its argument as given,
 * null included, and nothing here checks, parses or derives a value.
 */
package net.zalvovan.m.billing.raven.helper;

/**
 * What DeviceManager reads of the device.
 */
public class DeviceInfo {
	/**
	 * Every field starts null and stays null until its own setter runs, so a caller that skips a
	 * setter leaves that detail null.
	 */
	private String deviceKey;
	private String deviceUDID;
	private String firmwareVersion;
	private String macAddress;
	private String modelName;
	private String osVersion;
	private String simOperatorName;
	private String networkOperatorName;
	/**
	 * The SIM and network country fields are separate strings and are never reconciled here; each
	 * keeps whatever its own setter was given.
	 */
	private String simContryIso;
	private String networkContryIso;
	private String deviceLocale;
	private String deviceContry;
	private String deviceLanguage;
	private String cultureCode;

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public void setDeviceUDID(String deviceUDID) {
		this.deviceUDID = deviceUDID;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}

	public void setSimContryIso(String simContryIso) {
		this.simContryIso = simContryIso;
	}

	public void setNetworkContryIso(String networkContryIso) {
		this.networkContryIso = networkContryIso;
	}

	public void setDeviceLocale(String deviceLocale) {
		this.deviceLocale = deviceLocale;
	}

	/**
	 * deviceContry, deviceLanguage and deviceLocale are likewise independent; setting the locale
	 * does not fill the other two.
	 */
	public void setDeviceContry(String deviceContry) {
		this.deviceContry = deviceContry;
	}

	public void setDeviceLanguage(String deviceLanguage) {
		this.deviceLanguage = deviceLanguage;
	}

	public void setCultureCode(String cultureCode) {
		this.cultureCode = cultureCode;
	}
}
