package com.calderel.zxchat.activity;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * For the voice tests: a phone's microphone. Robolectric's recorder writes nothing; this one
 * leaves a recording of 2 KB per started second in the output file when it is stopped.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

	private long started;

	@Override
	@Implementation
	protected void start() {
		super.start();
		started = System.currentTimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[(int) (2048 * (1 + (System.currentTimeMillis() - started) / 1000))]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
