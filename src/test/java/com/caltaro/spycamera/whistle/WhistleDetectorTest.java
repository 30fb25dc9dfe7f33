/*
 * Checks the whistle pipeline: which buffers AudioRecorder keeps as loud, and how many whistle
 * buffers in a row WhistleDetector needs before calling its listener.
 */
package com.caltaro.spycamera.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltaro.spycamera.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WhistleDetectorTest
{
	@After
	public void clearSource()
	{
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Every 16-bit sample of every read gets the same value, low byte first; the result is what
	 * readLoudBuffer returns after one run of a recorder.
	 */
	private static byte[] readLoudBufferOf(final int sample)
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
			{
				for (int i = offsetInBytes; i < offsetInBytes + sizeInBytes; i += 2)
				{
					audioData[i] = (byte) sample;
					audioData[i + 1] = (byte) (sample >> 8);
				}
				return sizeInBytes;
			}
		});
		AudioRecorder recorder = new AudioRecorder();
		recorder.run();
		return recorder.readLoudBuffer();
	}

	@Test
	public void readLoudBufferKeepsOnlyBuffersFromTheThresholdUp()
	{
		// 119 is below the threshold, so the buffer is dropped and null comes back.
		assertNull(readLoudBufferOf(119));
		// Low byte 0xff first: read sign-extended, the sample 255 would be -1 and the buffer quiet.
		byte[] loud = readLoudBufferOf(255);
		assertEquals((byte) 0xff, loud[0]);
		assertEquals(0, loud[1]);
	}

	@Test
	public void callsTheListenerAfterThreeWhistleBuffersInARowThenNeedsThreeMore() throws Exception
	{
		AtomicInteger reads = new AtomicInteger();
		// A quiet buffer breaks a run, and five whistle buffers in a row make one call.
		MainActivityTest.feedMicrophone("WWQWQQQWWWWWQ", reads);
		AudioRecorder recorder = new AudioRecorder();
		recorder.run();
		WhistleDetector detector = new WhistleDetector(recorder);
		final AtomicInteger whistles = new AtomicInteger();
		detector.setListener(new WhistleListener()
		{
			@Override
			public void onWhistle()
			{
				whistles.incrementAndGet();
			}
		});
		detector.start();
		// The script has 13 letters, so 20 reads cover all of it. Runs of two and one whistle
		// buffers fall short of three; in the run of five, the third makes the call and the two
		// after it are too few for another.
		while (reads.get() < 20)
			Thread.sleep(10);
		detector.stopListening();
		assertEquals(1, whistles.get());
	}
}
