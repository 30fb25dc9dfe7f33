/*
 * Opens the microphone as 16-bit mono PCM at 44100 Hz and hands out fixed-size buffers, dropping
 * quiet ones. run() only starts the capture. Readers then pull data by calling readLoudBuffer on
 * their own thread. stopRecording stops and releases the device, after which this recorder cannot
 * record again.
 */
package com.caltaro.spycamera.whistle;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class AudioRecorder extends Thread
{
	private AudioRecord audioRecord;
	private int encoding = AudioFormat.ENCODING_PCM_16BIT;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private boolean recording;
	private int sampleRate = 44100;
	/**
	 * Bytes read per call: 2048 bytes are 1024 16-bit samples.
	 */
	private int bufferSize = 2048; 
	byte[] buffer;

	public AudioRecorder()
	{
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
		// Falls back to CHANNEL_IN_MONO when the older mono constant is rejected.
		try
		{
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, minBufferSize);
		}
		catch(IllegalArgumentException e)
		{
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
			minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, minBufferSize);
		}
		buffer = new byte[bufferSize];
	}

	public AudioRecord getRecord()
	{
		return audioRecord;
	}

	public void stopRecording()
	{
		try
		{
			audioRecord.stop();
			audioRecord.release();
			recording = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// reads one buffer; returns null when its level is below the threshold
	public byte[] readLoudBuffer()
	{
		// Fills the same array on every call, so the next call overwrites a buffer that was
		// returned.
		audioRecord.read(buffer, 0, bufferSize);
		int total=0;
		for(int i=0; i<bufferSize; i+=2)
		{
			// Joins two bytes little-endian into a signed sample: the low byte is masked to
			// 0..255, and the high byte keeps its sign.
			short sample = (short) ((buffer[i] & 0xff) | buffer[i + 1] << 8);
			total+=Math.abs(sample);
		}
		// The total over 1024 samples divided by 4096 is a quarter of the mean absolute amplitude,
		// so a level of 30 means a mean of about 120.
		int level = total/bufferSize/2;
		if (level < 30)
			return null;
		
		return buffer;
	}
	
	@Override
	public void run()
	{
		try
		{
			audioRecord.startRecording();
			recording = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
