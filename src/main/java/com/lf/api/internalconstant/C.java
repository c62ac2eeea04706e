package com.lf.api.internalconstant;

public class C {

	/**
	 * Base address of the service; License.setEnvironmentToLive switches it.
	 */
	public static String BASEURL = "https://qa.service.example/";
}
