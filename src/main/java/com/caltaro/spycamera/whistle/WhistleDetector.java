/*
 * Listens for whistles on a worker thread and calls a listener when the last three results are all
 * whistles. It builds a mono wave header from the recorder's format for the musicg WhistleApi. It
 * then loops over loud buffers, keeping the last three results in a sliding window. Quiet buffers
 * count as misses, so any pause breaks a run. start() launches the loop, and stopListening() ends
 * it after the current read.
 */
package com.caltaro.spycamera.whistle;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.util.LinkedList;

public final class WhistleDetector extends Thread
{
	private WhistleApi detector;
	private WaveHeader waveHeader;
	private AudioRecorder recorder;
	private WhistleListener listener;
	/**
	 * The loop checks this field on each pass; clearing it ends the loop, and volatile makes that
	 * change visible across threads.
	 */
	private volatile Thread worker;
	private LinkedList<Boolean> history = new LinkedList<Boolean>();
	private int windowSize = 3; 
	private int whistleCount;
	private int threshold = 3;
	
	public WhistleDetector(AudioRecorder recorder)
	{
		this.recorder = recorder;
		AudioRecord record = recorder.getRecord();

		int bitsPerSample=0;
    	// Other encodings leave bitsPerSample at 0.
    	if (record.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT)
    		bitsPerSample = 16;
        else if (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT)
        	bitsPerSample = 8;

    	waveHeader = new WaveHeader();
		waveHeader.setChannels(1);
		waveHeader.setBitsPerSample(bitsPerSample);
		waveHeader.setSampleRate(record.getSampleRate());
    	
    	detector = new WhistleApi(waveHeader);
	}
	
	// clears the sliding window of the last results
	private void resetHistory()
	{
		whistleCount=0;
		history.clear();
		for(int j=0; j<windowSize; j++)
			history.add(false);
	}
	
	@Override
	public void start()
	{
		// Runs this object's run() on a new Thread stored in worker, not on this Thread subclass
		// itself.
		worker = new Thread(this);
		worker.start();
	}
	
	public void stopListening()
	{
		worker = null;
	}
	
	@Override
	public void run()
	{
		try
		{
			resetHistory();

			Thread thisThread = Thread.currentThread();
			while (worker == thisThread) 
			{
				byte[] buffer = recorder.readLoudBuffer();
				if (buffer != null)
				{
					boolean isWhistle = detector.isWhistle(buffer);
					// Keeps whistleCount equal to the number of true entries: drop the oldest
					// entry, subtracting one if it was true, then append the newest. Example: the
					// window false,true,true with count 2, plus a whistle, becomes true,true,true
					// with count 3, which meets the threshold.
					if (history.getFirst())
						whistleCount-=1;
					history.removeFirst();
					history.add(isWhistle);
					if (isWhistle)
						whistleCount+=1;

					if (whistleCount >= threshold)
					{
						// Clearing the window before the callback means the next report needs
						// three new whistles.
						resetHistory();
						// onWhistle runs on the worker thread.
						if (listener != null)
							listener.onWhistle();
					}
				}
				else
				{
					// A quiet buffer pushes a miss, so silence also ages out earlier whistles.
					if (history.getFirst())
						whistleCount-=1;
					history.removeFirst();
					history.add(false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * May be null; a detection then still resets the window but notifies no one.
	 */
	public void setListener(WhistleListener whistleListener)
	{
		listener = whistleListener;
	}
}
