/*
 * Part of the stand-in server (see StubServer): the hook for the payment plug-in's server
 * (POST JSON keyed by transcode; a billing service whose pay step answers unpaid). The plugin
 * part fills it; StubServer calls register once at start.
 */
package stubserver;

final class PluginStub {

	private PluginStub() {
	}

	static void register(StubServer s) {
	}
}
