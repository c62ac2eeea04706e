/*
 * A plain mutable record of one machine's identity and software versions. Numbers start at 0 and
 * strings start empty, so no field is null unless set that way.
 */
package com.lf.api.models;

public class Equipment {
	public int manufactureID = 0;
	public String serialNo = "";
	public int deviceType = 0;
	public String softwareVersion = "";
	public String buildVersion = "";
	public String osVersion = "";
	public String mibVersion = "";
	public String motorControllerVersion = "";

	@Override
	public String toString() {
		// Only the first four fields are printed; the build, OS, mib and motor controller versions
		// are left out.
		return new StringBuilder().append("manufactureId:")
				.append(manufactureID).append("\n").append("serialNo:")
				.append(serialNo).append("\n").append("deviceType:")
				.append(deviceType).append("\n").append("softwareVersion:")
				.append(softwareVersion).append("\n").toString();
	}
}
