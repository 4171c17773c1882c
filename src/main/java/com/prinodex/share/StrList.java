package com.prinodex.share;

import java.util.ArrayList;

/** A list of strings. */
public class StrList extends ArrayList<String> {
}
