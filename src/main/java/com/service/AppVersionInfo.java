/*
 * Holds a published version and its description, plus a check of whether a dotted three-part
 * version string is newer than the current one.
 */
package com.service;

import n2018.util.Logger;

public final class AppVersionInfo extends BaseModel {
	public String version;

	public String information;

	public static boolean isNewVersionAvailable(String currentVersion,
			String newVersion) {
		boolean result = false;
		if (currentVersion == null || newVersion == null) {
			try {
				if (currentVersion == null) {
					throw new Exception("Error:10*;info:当前版本号为空");
				}
				throw new Exception("Error:11*;info:新版本号为空");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.info("currentVersion=" + currentVersion + "|newVersion="
				+ newVersion);

		String[] lhs = currentVersion.split("\\.");
		String[] rhs = newVersion.split("\\.");
		Logger.info("versionLhs.length=" + lhs.length
				+ "|versionRhs.length=" + rhs.length);
		// Only versions with exactly three parts are compared; otherwise the result stays false.
		// Parts are compared major first, so current 1.2.3 and new 1.3.0 give major 0 and minor 1,
		// which returns true.
		if (lhs.length == 3 && rhs.length == 3) {
			int major = compareVersionPart(rhs[0], lhs[0]);
			int minor = compareVersionPart(rhs[1], lhs[1]);
			int patch = compareVersionPart(rhs[2], lhs[2]);
			result = (major == 1 || (major == 0 && minor == 1)
					|| (major == 0 && minor == 0 && patch == 1));
		}
		Logger.info("isHasNewApplicationVersion=" + result);

		return result;
	}

	/**
	 * Returns 1, -1 or 0 when lhs is greater than, smaller than or equal to rhs. A part that is
	 * not an integer also yields 0, so it counts as equal.
	 */
	private static int compareVersionPart(String lhs, String rhs) {
		int result = 0;
		try {
			int lhsValue = Integer.valueOf(lhs);
			int rhsValue = Integer.valueOf(rhs);
			if (lhsValue > rhsValue) {
				result = 1;
			} else if (lhsValue < rhsValue) {
				result = -1;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
}
