/*
 * LogUtil.log sends a message to the listener method for its level: 1 goes to severe, 2 to warning
 * and 4 to info. The test shows that level 3 reaches no method and that a null listener is ignored
 * without an exception.
 */
package com.solvalio.jp2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogUtilTest {

	@Test
	void messageGoesToTheMethodOfItsLevelAndIsDroppedWithoutListener() {
		List<String> got = new ArrayList<>();
		MessageListener listener = new MessageListener() {
			public void severe(String msg) {
				got.add("severe:" + msg);
			}

			public void warning(String msg) {
				got.add("warning:" + msg);
			}

			public void info(String msg) {
				got.add("info:" + msg);
			}
		};
		LogUtil.log(listener, 1, "a");
		LogUtil.log(listener, 2, "b");
		LogUtil.log(listener, 4, "c");
		LogUtil.log(listener, 3, "d");
		// With no listener the message is dropped, and the call must not throw.
		LogUtil.log(null, 1, "e");

		// The list also fixes the order, so each call is delivered right away, in sequence.
		assertEquals(List.of("severe:a", "warning:b", "info:c"), got);
	}
}
