package com.fennenex.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fennenex.tools.Functions;

/**
 * Counts down, once a second, the seconds left until a start: startCrono(secondsLeft, atMillis)
 * takes the seconds left as they were at the given time. At zero it stops and sends its handler a
 * message whose data holds "isUpdate" = true.
 */
public class CronoTimeView extends TextView {
	private final Handler ticker = new Handler(Looper.getMainLooper());
	private Handler handler;
	private long endMillis;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = (endMillis - System.currentTimeMillis() + 999) / 1000;
			setText(Functions.getFormattedTextFromSecs(Math.max(left, 0)));
			if (left > 0) {
				ticker.postDelayed(this, 1000);
			} else if (handler != null) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putBoolean("isUpdate", true);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};

	public CronoTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void startCrono(long secondsLeft, long atMillis) {
		ticker.removeCallbacks(tick);
		endMillis = atMillis + secondsLeft * 1000;
		tick.run();
	}

	public void stopCrono() {
		ticker.removeCallbacks(tick);
	}
}
