package com.ixderia.securechat.session;

/**
 * Class to calculate and save PIN hash.
 */

public class PinHash {

	private int hash = 0;

	private PinHash(){
	}

	/**
	 * Create PIN object with a given hash.
	 * @param hash Previously calculated and prestored hash.
	 * @return PinHash object with hash set to specified.
     */
	public static PinHash fromHash(int hash) {
		PinHash pinHash = new PinHash();
		pinHash.setHash(hash);
		return pinHash;
	}

	public static PinHash fromPassword(String password) {
		return fromHash(password.hashCode());

	}

	public static PinHash fromDigits(int[] digits) {
		return fromPassword(joinDigits(digits));
	}

	public static String joinDigits(int[] digits){
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits.length; i++) {
			b.append(digits[i]);
		}
		return b.toString();
	}

	/**
	 * Create empty hash. Empty hash means that user does not have a PIN. hasPin method will return {@code false}.
	 * @return PinHash object with 0 PIN hash code.
     */
	public static PinHash empty() {
		return fromHash(0);
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public boolean matchesPassword(String password) {
		return (hash == password.hashCode());
	}

	public boolean exists() {
		return hash != 0;
	}

	public boolean matchesDigits(int[] digits) {
		return matchesPassword(joinDigits(digits));
	}

	public int getHash() {
		return hash;
	}

	@Override
	public String toString() {
		return String.format(" [ %d ]", hash);
	}
}
