package com.ixnevex.android.framework;

import static org.junit.Assert.assertEquals;

import com.ixnevex.android.framework.utilities.list.HashLong;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * HashLong keeps each long key's value in a HashInt per high half, a HashInt per low half inside.
 */
public class HashCollectionsTest {

	@Test
	public void iterationGivesOnlyTheValuesLeftAfterARemove() {
		HashLong<String> hash = new HashLong<String>();
		hash.put(5, "alpha");
		hash.put(1L << 32 | 7, "beta");
		hash.put(2L << 32 | 9, "gamma");
		hash.remove(2L << 32 | 9);
		assertEquals("[alpha, beta]", values(hash).toString());
	}

	private static List<String> values(HashLong<String> hash) {
		List<String> values = new ArrayList<String>();
		for (String value : hash) {
			values.add(value);
		}
		return values;
	}
}
