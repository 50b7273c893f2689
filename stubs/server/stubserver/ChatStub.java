/*
 * Part of the stand-in server (see StubServer): the hook for the chat server (the HTTP
 * login/dispatch and check calls and the WebSocket protocol of the chat module). The chat part
 * fills it; StubServer calls register once at start.
 */
package stubserver;

final class ChatStub {

	private ChatStub() {
	}

	static void register(StubServer s) {
	}
}
