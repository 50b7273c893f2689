/*
 * Exercises one EventBus built from two comma lists: the tests show the first as send commands,
 * answered by a messagekey= acknowledgement, and the second as reply commands, answered by a
 * command_ret frame. register ties a target and a command to a key; startRegister offers a text
 * for a key and a frame type. The target's command-named Start or End method gets it only after
 * the main looper runs.
 */
package com.calderel.zxchat.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.solvivo.travel.TravelApplication;

import java.time.Duration;

/**
 * A reply is handed to the requester by its messagekey: a "_ret" frame for the reply commands,
 * the server's "messagekey=" acknowledgement for the send commands, and End after the wait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class EventBusTest {

	/**
	 * The bus calls methods named command plus Start or End; each records its argument.
	 */
	public static class Target {
		String start, end;

		public void getgroupinfoStart(String s) {
			start = s;
		}

		public void getgroupinfoEnd(String s) {
			end = s;
		}

		public void deletebuddyStart(String s) {
			start = s;
		}
	}

	private final EventBus bus = new EventBus("deletebuddy,deleteteam,message,img,video,voice,setGroupFlag",
			"getgroupinfo,getgrouplist");

	@Test
	public void replyCommandWaitsForItsRetFrameNotTheAck() {
		Target t = new Target();
		bus.register(t, "getgroupinfo", "k1");
		// The acknowledgement is not delivered for a reply command.
		bus.startRegister("k1", "messagekey=k1", "command");
		bus.startRegister("k1", "{\"command\":\"getgroupinfo_ret\"}", "getgroupinfo_ret");
		bus.startRegister("k1", "again", "getgroupinfo_ret");
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first _ret frame reaches Start; the repeated one is dropped.
		assertEquals("{\"command\":\"getgroupinfo_ret\"}", t.start);
		assertNull(t.end);
	}

	@Test
	public void sendCommandIsAnsweredByTheAckAndOtherKeysAreIgnored() {
		Target t = new Target();
		bus.register(t, "deletebuddy", "k2");
		// A reply for a different key must not reach this target.
		bus.startRegister("other", "messagekey=other", "command");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(t.start);
		bus.startRegister("k2", "messagekey=k2", "command");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("messagekey=k2", t.start);
	}

	@Test
	public void noReplyInTimeCallsEnd() {
		Target t = new Target();
		bus.register(t, "getgroupinfo", "k3");
		// Idling one millisecond past TIMEOUT fires End, with the key itself as its argument.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EventBus.TIMEOUT + 1));
		assertEquals("k3", t.end);
		bus.startRegister("k3", "late", "getgroupinfo_ret");
		shadowOf(Looper.getMainLooper()).idle();
		// After End the key is no longer served, so a late reply is dropped.
		assertNull(t.start);
	}
}
