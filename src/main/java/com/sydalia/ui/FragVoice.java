/*
 * Plays microphone input straight back through an audio track. onCreateView builds an AudioRecord
 * and an AudioTrack, both at 8000 Hz, and the record button starts a RecordPlayThread that copies
 * from one to the other while the volatile recording flag stays true. Stop, exit and onDestroyView
 * clear that flag, and onDestroyView also waits for the thread before releasing both objects. A
 * seek bar sets playback volume, and a static Handler appends text received in messages to a
 * static TextView.
 */
package com.sydalia.ui;

import android.app.Fragment;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

public class FragVoice extends Fragment implements android.view.View.OnClickListener {
	Button recordButton;
	Button stopButton;
	Button exitButton;
	SeekBar volumeBar;
	int recordBufferSize;
	int trackBufferSize;
	AudioRecord recorder;
	AudioTrack player;
	volatile boolean recording;
	RecordPlayThread recordThread;
	private MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;
	private static String currentFile = null;
	static TextView outputView;
	/**
	 * msg.arg1 is the number of characters to keep from the bytes in msg.obj decoded with the
	 * default charset. It must not exceed the decoded length, or substring throws.
	 */
	static Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			int size = msg.arg1;
			byte chars[] = (byte[]) msg.obj;
			String text = new String(chars).substring(0, size);
			// outputView is static and may be unset, so the text is dropped when it is null.
			if (FragVoice.outputView != null) {
				FragVoice.outputView.setText((new StringBuilder(String.valueOf(FragVoice.outputView.getText().toString()))).append(text).toString());
			}
			return;
		}
	};

	public FragVoice() {
		recording = false;
		mediaPlayer = null;
		mediaRecorder = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dlg_voice, container, false);
		// Each minimum buffer size depends on the rate, channel and format arguments, so these
		// must match the ones passed to the constructors below.
		recordBufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
		trackBufferSize = AudioTrack.getMinBufferSize(8000, 4, 2);
		recorder = new AudioRecord(1, 8000, 16, 2, recordBufferSize);
		player = new AudioTrack(3, 8000, 4, 2, trackBufferSize, 1);
		recordButton = (Button) root.findViewById(R.id.buttonRecordAndPlay);
		recordButton.setOnClickListener(this);
		stopButton = (Button) root.findViewById(R.id.buttonStop);
		stopButton.setOnClickListener(this);
		exitButton = (Button) root.findViewById(R.id.btnExit);
		exitButton.setOnClickListener(this);
		volumeBar = (SeekBar) root.findViewById(R.id.skbVolume);
		volumeBar.setMax(100);
		volumeBar.setProgress(70);
		// 0.7 matches progress 70 of 100, so the bar and the player start in step.
		player.setStereoVolume(0.7F, 0.7F);
		volumeBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public final void onProgressChanged(SeekBar seekBar, int progress, boolean flag) {
			}

			@Override
			public final void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public final void onStopTrackingTouch(SeekBar seekBar) {
				// For example, progress 35 of max 100 gives 0.35 on both channels. It is applied
				// only when the touch ends, not while dragging.
				float volume = (float) seekBar.getProgress() / (float) seekBar.getMax();
				player.setStereoVolume(volume, volume);
			}
		});
		return root;
	}
	
	@Override
	public void onDestroyView() {
		// The loop is ended and waited for, so the recorder and player it uses are released only
		// once it is done with them; onCreateView makes new ones.
		recording = false;
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		recorder.release();
		player.release();
		recordButton = null;
		stopButton = null;
		exitButton = null;
		volumeBar = null;
		mediaPlayer = null;
		mediaRecorder = null;
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		if (v == recordButton) {
			// A press while the last thread still runs starts no other, so one thread reads the
			// recorder.
			if (recordThread == null || !recordThread.isAlive()) {
				recording = true;
				recordThread = new RecordPlayThread();
				recordThread.start();
			}
		} else if (v == stopButton) {
			// This only clears the flag. The thread finishes its current read and write, then
			// stops the player and the recorder.
			recording = false;
		} else if (v == exitButton) {
			recording = false;
			getActivity().finish();
		}
	}

	final class RecordPlayThread extends Thread {
		@Override
		public final void run() {
			try {
				// The buffer is reused for every read, and tmpBuf holds just the bytes read. A
				// negative read result makes the array allocation throw, which the catch below
				// reports.
				byte[] buffer = new byte[recordBufferSize];
				recorder.startRecording();
				player.play();
				// recording is volatile, so the thread sees the change made on the UI thread.
				while (recording) {
					int bufferReadResult = recorder.read(buffer, 0, recordBufferSize);
					byte[] tmpBuf = new byte[bufferReadResult];
					System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult);
					player.write(tmpBuf, 0, tmpBuf.length);
				}
				// Reached only after the flag is cleared; onDestroyView joins the thread so these
				// stops happen before the release calls.
				player.stop();
				recorder.stop();
			} catch (final Throwable t) {
				// The Toast is shown on the UI thread, as this worker thread has no Looper.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity().getBaseContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return;
		}
	}
}
