// Stand-in for the braju sprintf argument list.
package com.braju.format;

import java.util.ArrayList;

public class Parameters {

	private final ArrayList<Object> list = new ArrayList<>();

	public Parameters add(Object o) {
		list.add(o);
		return this;
	}

	Object[] toArray() {
		return list.toArray();
	}
}
