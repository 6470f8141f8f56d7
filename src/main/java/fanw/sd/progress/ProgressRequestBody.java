package fanw.sd.progress;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import fanw.sd.model.ProgressInfo;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports upload progress to the listener on the main thread.
 */
public final class ProgressRequestBody extends RequestBody {

	private BufferedSink sink;
	ProgressHandler handler;
	private RequestBody body;

	private final ProgressListener listener;

	/**
	 * 重写调用实际的请求体的contentType
	 */
	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	/**
	 * 重写调用实际的请求体的contentLength
	 */
	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	/**
	 * 重写进行写入
	 */
	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// The wrapping sink is made on each call, so a later writeTo call (a retry) writes to the
		// sink it is given and counts its progress from zero.
		this.sink = Okio.buffer(sink(sink));
		// 进行写入
		this.body.writeTo(this.sink);
		// 刷新
		this.sink.flush();
	}

	/**
	 * 包装实际的请求体，写入进度通过listener回调
	 * 
	 * @param body
	 * @param listener
	 */
	public ProgressRequestBody(RequestBody body, ProgressListener listener) {
		this.body = body;
		this.listener = listener;
		// handler is always null at this point, so every instance makes its own handler.
		if (handler == null)
			handler = new ProgressHandler();
	}

	@SuppressLint("HandlerLeak")
	final class ProgressHandler extends Handler {
		public ProgressHandler() {
			// Bound to the main looper so the listener runs on the UI thread whatever thread
			// writes the body.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取ProgressInfo信息
				ProgressInfo info = (ProgressInfo) msg.obj;
				// 直接调用接口的onProgress方法进行更新进度
				if (listener != null)
					listener.onProgress(info.getCurrentBytes(), info.getContentLength(), info.isDone());
				break;
			}
		}
	}

	// 写入，回调进度接口
	private Sink sink(Sink sink) {

		return new ForwardingSink(sink) {

			// 当前写入字节数
			long bytesWritten = 0L;
			// 总字节长度，避免多次调用contentLength()方法
			long contentLength = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				// Asks for the length only until it is non-zero; a body of unknown length, -1, is
				// asked again on each write.
				if (contentLength == 0) {
					// 获得总字节长度
					contentLength = contentLength();
				}
				// 增加当前写入的字节数
				bytesWritten += byteCount;
				// 通过Message与Handler发送Info
				Message msg = Message.obtain();
				msg.what = 1;
				// done is true only when the byte count equals the length exactly, so it never
				// becomes true when the length is -1.
				msg.obj = new ProgressInfo(bytesWritten, contentLength, bytesWritten == contentLength);
				// 发送
				handler.sendMessage(msg);
			}
		};
	}
}
