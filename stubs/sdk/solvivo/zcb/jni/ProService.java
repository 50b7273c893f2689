/*
 * Stand-in for the native keep-alive daemon (a JNI library that watches the app process and
 * restarts the given service component when it dies). No native code can run here: this writes
 * the component it was asked to guard to the daemon's work directory, the file the daemon would
 * watch, so the call does its bookkeeping without starting a process.
 */
package solvivo.zcb.jni;

import java.io.File;
import java.io.FileWriter;

public class ProService {

	private static ProService instance;

	public static synchronized ProService getInstance() {
		if (instance == null)
			instance = new ProService();
		return instance;
	}

	/**
	 * @param componentName "package/class" of the service to keep alive
	 * @param rootPath the daemon's work directory
	 */
	public synchronized void startProService(String componentName, String rootPath) {
		try {
			File dir = new File(rootPath);
			if (!dir.exists())
				dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, "guard"));
			writer.write(componentName);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
