/*
 * Two tests store values in HashLong under keys picked to fall into different high and low halves,
 * then read them back by get and by iterating through the values helper. A third checks that
 * ServiceDescription equality and hashing ignore the login.
 */
package com.ixnevex.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.utilities.list.HashLong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * HashLong keeps each long key's value in a HashInt per high half, a HashInt per low half inside;
 * ServiceDescriptions that are equal hash alike.
 */
public class HashCollectionsTest {

	@Test
	public void iterationGivesOnlyTheValuesLeftAfterARemove() {
		HashLong<String> hash = new HashLong<String>();
		hash.put(5, "alpha");
		// 1L << 32 | 7 has high half 1 and low half 7, so each of the three keys sits under a
		// different high half.
		hash.put(1L << 32 | 7, "beta");
		hash.put(2L << 32 | 9, "gamma");
		hash.remove(2L << 32 | 9);
		assertEquals("[alpha, beta]", values(hash).toString());
	}

	/**
	 * The timeout fails the test if put, get or remove never returns.
	 */
	@Test(timeout = 5000)
	public void keysDifferingOnlyInBit31OfEitherHalfAreKeptApart() {
		HashLong<String> hash = new HashLong<String>();
		hash.put(5, "five");
		// 0x80000005L sets bit 31 of the low half, and Long.MIN_VALUE | 5 sets bit 31 of the high
		// half; both share low bits 5 with key 5.
		hash.put(0x80000005L, "low bit 31");
		hash.put(Long.MIN_VALUE | 5, "high bit 31");
		assertEquals("five, low bit 31, high bit 31", hash.get(5) + ", " + hash.get(0x80000005L) + ", " + hash.get(Long.MIN_VALUE | 5));
		hash.remove(0x80000005L);
		hash.remove(Long.MIN_VALUE | 5);
		assertNull(hash.get(0x80000005L));
		assertNull(hash.get(Long.MIN_VALUE | 5));
		assertEquals("[five]", values(hash).toString());
	}

	@Test
	public void serviceDescriptionsEqualByTypeAndCommunityAreOneInAHashSet() {
		// Both are built from the same two constructor arguments and differ only in their login.
		ServiceDescription mine = new ServiceDescription(0, 1);
		mine.setLogin("alice@example.com");
		ServiceDescription other = new ServiceDescription(0, 1);
		other.setLogin("bob@example.com");
		assertEquals(mine, other);
		assertEquals(1, new HashSet<ServiceDescription>(Arrays.asList(mine, other)).size());
	}

	private static List<String> values(HashLong<String> hash) {
		List<String> values = new ArrayList<String>();
		// Collects the values in HashLong's own iteration order.
		for (String value : hash) {
			values.add(value);
		}
		return values;
	}
}
