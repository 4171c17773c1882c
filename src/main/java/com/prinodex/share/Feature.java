package com.prinodex.share;

/** Features a run may have on. */
public enum Feature {
	ENCRYPTED_EXPORT_FILES;

	static int _regBits;
	boolean _active;

	public void setActive(boolean active) {_active = active;}
	public boolean isActive() {return _active;}

	/** The registration's bits, one a feature by its ordinal. */
	public static void setRegBits(int bits) {
		_regBits = bits;
		for (Feature f : values())
			f._active |= (bits >> f.ordinal() & 1) != 0;
	}
}
