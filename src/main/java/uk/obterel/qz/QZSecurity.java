package uk.obterel.qz;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * QZSecurity Class - access key digests. encrypt() turns a value into a one-way
 * SHA-256 digest, Base64-encoded, so stored keys can be compared; decrypt()
 * recovers nothing from a digest and always refuses.
 */
public class QZSecurity {
	private QZConfig qzConfig;

	public QZSecurity(QZConfig c) {
		qzConfig = c;
	}

	public String encrypt(String s) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return Base64.getEncoder().encodeToString(md.digest(s.getBytes("UTF-8")));
	}

	public String decrypt(String s) throws Exception {
		throw new Exception("BadKey");
	}
}
