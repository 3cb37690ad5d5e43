package com.google.android.gms.drive.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DriveMessageTest {

	private static a_2 message(int e) {
		a_2 m = new a_2();
		m.a = 7;
		m.b = "file-id";
		m.c = 123456789012L;
		m.d = -5;
		m.e = e;
		return m;
	}

	@Test
	public void encodesAndDecodesBackEqual() throws Exception {
		a_2 sent = message(3);
		byte[] bytes = MessageNano.toByteArray(sent);
		assertEquals(bytes.length, sent.getSerializedSize());

		a_2 received = MessageNano.mergeFrom(new a_2(), bytes);
		assertEquals(sent, received);
		assertEquals(sent.hashCode(), received.hashCode());
		assertEquals(3, received.e);
	}

	@Test
	public void fieldFiveAtItsDefaultIsLeftOut() throws Exception {
		byte[] without = MessageNano.toByteArray(message(-1));
		byte[] with = MessageNano.toByteArray(message(0));
		assertEquals(with.length - 2, without.length);
		assertArrayEquals(without, Arrays.copyOf(with, without.length));
		assertEquals(-1, MessageNano.mergeFrom(new a_2(), without).e);
	}

	@Test
	public void unknownFieldsSurviveARoundTripAndKeepEqualsAndHashCodeInStep() throws Exception {
		byte[] known = MessageNano.toByteArray(message(-1));
		// field 9, varint 42: a field this message does not know
		byte[] withUnknown = Arrays.copyOf(known, known.length + 2);
		withUnknown[known.length] = 9 << 3;
		withUnknown[known.length + 1] = 42;

		a_2 decoded = MessageNano.mergeFrom(new a_2(), withUnknown);
		assertArrayEquals(withUnknown, MessageNano.toByteArray(decoded));
		assertNotEquals(message(-1), decoded);
		assertNotEquals(decoded, message(-1));

		a_2 again = MessageNano.mergeFrom(new a_2(), withUnknown);
		assertEquals(decoded, again);
		assertEquals(decoded.hashCode(), again.hashCode());

		// a message that never read unknown fields equals one whose unknown fields are empty
		a_2 plain = MessageNano.mergeFrom(new a_2(), known);
		assertEquals(message(-1), plain);
		assertEquals(message(-1).hashCode(), plain.hashCode());
	}

	@Test
	public void loggerWritesUnderTheDriveTag() {
		ShadowLog.setLoggable("GmsDrive", Log.DEBUG);
		b_2.a("DriveSync", "uploaded");
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DriveSync")) {
			found |= item.msg.equals("uploaded");
		}
		assertTrue(found);
	}
}
