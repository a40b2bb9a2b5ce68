/*
 * Holds one firmware update's state for TrackerManager. init() queues a web lookup on this
 * thread's handler, and init with content sends the RFS frame. pushContent writes the file, while
 * failed, cancel or message 5 return the updater to idle. mIsAborted stops a lookup still in
 * progress from sending RFS once cancel has run.
 */
package com.pt.sdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.pt.TLog;
import com.pt.ws.Firmware;
import com.pt.ws.PtError;

import java.util.List;

/** Runs a firmware update on its own thread. mState: 100 idle, 101 lookup, 102 RFS sent, 103 pushing, 104 pushed. */
class TrackerUpdater extends HandlerThread
{
	private final TrackerManager mTm;
	final Handler mHandler;
	volatile int mState = 100;
	volatile byte[] mFileContent;
	volatile boolean mIsAborted = false;

	TrackerUpdater(TrackerManager tm)
	{
		super("TrackerUpdater");
		mTm = tm;
		// Started before getLooper, which waits until the thread's looper exists.
		start();
		mHandler = new Handler(getLooper(), msg -> {
			if (msg.what == 1)
				lookUp();
			else if (msg.what == 5) {
				TLog.i(TrackerManager.TAG, "TU: Update done");
				reset();
			}
			return true;
		});
	}

	private void lookUp()
	{
		final PtError err = new PtError();
		List<Firmware> lfw = mTm.getFirmware(err);
		if (lfw == null)
			failed(1, "WS Error:" + err);
		else if (lfw.isEmpty()) {
			TLog.i(TrackerManager.TAG, "TU: The tracker is up to date");
			reset();
		}
		else if (!mIsAborted)
			init(lfw.get(0).mName, lfw.get(0).mType, lfw.get(0).mContent);
	}

	void init()
	{
		mIsAborted = false;
		mState = 101;
		mHandler.sendEmptyMessage(1);
	}

	void init(String fileName, Long fileType, byte[] content)
	{
		mIsAborted = false;
		mFileContent = content;
		BaseRequest rfs = new BaseRequest(BaseRequest.Type.FT_START);
		rfs.mValues.put(BaseRequest.Key.fn.name(), fileName);
		rfs.mValues.put(BaseRequest.Key.ft.name(), String.valueOf(fileType));
		// For 8 bytes named fw.bin of type 1 this writes $RFS,fn=fw.bin,ft=1,fs=8\r, with the keys
		// in insertion order.
		rfs.mValues.put(BaseRequest.Key.fs.name(), String.valueOf(content.length));
		mState = 102;
		mTm.sendRequest(rfs, null, null);
	}

	void pushContent(byte[] content)
	{
		mState = 103;
		if (mTm.isModeUsb)
			mTm.mSerialSocket.write(content, null, null);
		else
			mTm.writeCharacteristic(mTm.mRXBinCharacteristic, content).split().enqueue();
		mState = 104;
	}

	void failed(int step, String why)
	{
		TLog.e(TrackerManager.TAG, "TU: Update failed at step " + step + ": " + why);
		reset();
	}

	void cancel()
	{
		mIsAborted = true;
		reset();
	}

	/** Back to idle, the file dropped. */
	private void reset()
	{
		mState = 100;
		mFileContent = null;
	}
}
