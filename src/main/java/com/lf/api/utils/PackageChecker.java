/*
 * Checks whether the device declares a given system feature by scanning the PackageManager's
 * feature list for an exact name match.
 */
package com.lf.api.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

public class PackageChecker {
	public static final boolean isFeatureAvailable(Context context, String feature) {
		PackageManager packageManager = context.getPackageManager();
		FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
		for (FeatureInfo f : featuresList) {
			// Entries without a name are skipped, so a null feature argument never matches.
			if (f.name != null) {
				if (f.name.equals(feature)) return true;
			}
		}
		return false;

	}
}
