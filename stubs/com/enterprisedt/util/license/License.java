// Stand-in for the edtFTPj licence holder: keeps the details, checks nothing.
package com.enterprisedt.util.license;

public class License {

	static String licensee, key;

	public static void setLicenseDetails(String licensee, String key) {
		License.licensee = licensee;
		License.key = key;
	}
}
