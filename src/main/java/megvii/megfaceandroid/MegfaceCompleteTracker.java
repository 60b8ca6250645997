/*
 * Runs face tracking on a background thread. Callers queue frames with track. The worker takes
 * each frame, prepares it, finds faces natively, and fills in each face's pose and any requested
 * attributes. It then posts the results to a listener on the main thread. The constructor builds
 * the native tracker and all handles, start must run once before any frame is processed, and close
 * stops the worker, which frees every native resource itself.
 */
package megvii.megfaceandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import megvii.megfaceandroid.MegfaceAttribute.MegfaceAttributeType;
import megvii.megfaceandroid.types.MegfaceImage;
import megvii.megfaceandroid.types.MegfacePose;
import megvii.megfaceandroid.util.MegfaceUtil;

public class MegfaceCompleteTracker {

	protected static final String DEBUG_TAG = "MegfaceCompleteTracker";

	private long tracker;

	private HashMap<MegfaceAttributeType, MegfaceAttribute> attributes;

	private MegfaceAttributePose poseHandle;

	private BlockingQueue<MegfaceImage> buffer;

	private Handler mHandler;

	private TrackThread trackThread;

	private MegfaceTrackerListener tl;

	static {
		System.loadLibrary("megface-android");
	}

	public interface MegfaceTrackerListener {
		void onDetect(List<MegfaceFace> tracks, MegfaceImage finalImage, MegfaceImage originalImage);
	}

	public MegfaceCompleteTracker(Context context, String modelName,
			MegfaceTrackerListener tl, int bufferWarnLength)
			throws MegfaceException {
		this(context, modelName, tl, bufferWarnLength,
				new ArrayList<MegfaceAttributeType>());
	}

	/**
	 * Throws MegfaceException if the model asset or any checked handle fails to initialise. Pose
	 * always runs through its own handle, so listing POSE adds a second pose handle to the map.
	 * bufferWarnLength is the queue capacity and must be at least 1, or ArrayBlockingQueue rejects
	 * it.
	 */
	public MegfaceCompleteTracker(Context context, String modelName,
			MegfaceTrackerListener tl, int bufferWarnLength,
			List<MegfaceAttributeType> attrs) throws MegfaceException {
		MegfaceModel model = MegfaceModel.initModel(context.getAssets(),
				modelName);
		if (model == null) {
			throw new MegfaceException("init model failed!");
		}
		tracker = MegfaceTracker.initTracker(model.modelAddr, 0);
		model.release();
		poseHandle = new MegfaceAttributePose();
		if (!poseHandle.init(context)) {
            throw new MegfaceException("init attribute pose failed");
		}
		attributes = new HashMap<MegfaceAttributeType, MegfaceAttribute>();
		for (MegfaceAttributeType mat : attrs) {
			attributes.put(mat, initAttributeHandle(context, mat));
		}
		this.tl = tl;
		buffer = new ArrayBlockingQueue<MegfaceImage>(bufferWarnLength);
		// Bound to the main looper so that onDetect always runs on the UI thread, never on the
		// worker.
		mHandler = new Handler(Looper.getMainLooper());
		trackThread = new TrackThread();
	}

	private MegfaceAttribute initAttributeHandle(Context context,
			MegfaceAttributeType attr) throws MegfaceException {
		MegfaceAttribute attributeHandle = null;
		switch (attr) {
		case POSE:
			attributeHandle = new MegfaceAttributePose();
			if (!attributeHandle.init(context)) {
				throw new MegfaceException("init pose failed");
			}
			break;
		case EYESTATUS:
			attributeHandle = new MegfaceAttributeEyeStatus();
			if (!attributeHandle.init(context)) {
				throw new MegfaceException("init eye status failed");
			}
			break;
		case QUALITY:
			attributeHandle = new MegfaceAttributeQuality();
			if (!attributeHandle.init(context)) {
				throw new MegfaceException("init quality failed");
			}
			break;
		// Brightness and mono need no model, so their init result goes unchecked.
		case BRIGHTNESS:
			attributeHandle = new MegfaceAttributeBrightness();
			attributeHandle.init(context);
			break;
		case MONO:
			attributeHandle = new MegfaceAttributeMono();
			attributeHandle.init(context);
			break;
		default:
			throw new MegfaceException("Unsupported attribute");
		}
		return attributeHandle;
	}

	/**
	 * A Thread can be started only once; a second call throws IllegalThreadStateException.
	 */
	public void start() {
		trackThread.start();
	}

	/**
	 * 将即将要检测的图像加入缓冲区，由检测线程取出检测
	 * 
	 * @param image
	 *            原始图像数据
	 * @return 是否成功加入缓冲区，不成功表示缓冲区已满
	 */
	public boolean track(MegfaceImage image) {
		return buffer.offer(image);
	}

	/**
	 * Gives only a snapshot: the worker may free a slot right afterwards, so a false answer can be
	 * out of date.
	 */
	public boolean canOffer() {
		return buffer.remainingCapacity() > 0;
	}

	/**
	 * 发送中断信号给检测线程
	 */
	public void close() {
		// Frames still queued are not processed; the worker frees the tracker and the handles as
		// it exits.
		trackThread.interrupt();
	}

	/**
	 * 实际检测所用的线程
	 * 
	 */
	private class TrackThread extends Thread {

		private boolean interruptFlag = false;

		public TrackThread() {
		}

		/**
		 * 如果没有设置中断标志，则循环从缓冲区取出图像进行检测；没有新的图像加入时一直处于阻塞状态。
		 */
		@Override
		public void run() {
			try {
				// Two ways out: interrupt sets the flag so the loop ends at its next check, or it
				// breaks a blocking take with InterruptedException. Either way releaseTracker
				// runs.
				while (!interruptFlag) {
					MegfaceImage oriimg = buffer.take();
					final MegfaceImage finalimg = MegfaceUtil.prepareImage(oriimg);
					MegfaceFace[] faces = track(tracker, finalimg.image, finalimg.width,
							finalimg.height);
					final ArrayList<MegfaceFace> tracks = new ArrayList<MegfaceFace>();
					if (faces != null && faces.length > 0) {
						for (int i = 0; i < faces.length; i++) {
							faces[i].image = finalimg;
							tracks.add(faces[i]);
							// The shared pose handle overwrites its angles for each face, so they
							// are copied into a new MegfacePose at once.
							poseHandle.retrieveAttribute(faces[i], finalimg);
							MegfacePose pose = new MegfacePose(poseHandle.roll
									, poseHandle.pitch, poseHandle.yaw);
							faces[i].pose = pose;

							if (attributes != null) {
								Iterator<Entry<MegfaceAttributeType, MegfaceAttribute>> it = attributes
										.entrySet().iterator();
								while (it.hasNext()) {
									Entry<MegfaceAttributeType, MegfaceAttribute> entry = it
											.next();
									MegfaceAttributeType key = entry.getKey();
									MegfaceAttribute value = entry.getValue();
									value.retrieveAttribute(faces[i], finalimg);
									// The next face overwrites each handle's fields, so a copy is
									// stored per face to keep this face's values.
									MegfaceAttribute ma = value.copyAttribute();
									faces[i].attributes.put(key, ma);
								}
							}

						}
					}

					// Posted even when no face was found, so the listener sees every frame, with
					// an empty list in that case.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							tl.onDetect(tracks, finalimg, oriimg);
						}
					});

				}
				releaseTracker();
			} catch (InterruptedException e) {
				releaseTracker();
			} catch (Exception e) {
				e.printStackTrace();
				releaseTracker();
			}

		}

		@Override
		public void interrupt() {
			interruptFlag = true;
			super.interrupt();
		}

		private void releaseTracker() {
			poseHandle.release();
			if (attributes != null) {
				for (MegfaceAttribute ma : attributes.values()) {
					ma.release();
				}
			}
			MegfaceTracker.releaseTracker(tracker);
		}

		private class FaceInfo {
			public MegfaceFace face;
			public int count;
		}
	}

	static native MegfaceFace[] track(long trackerAddr, byte[] imagedata,
			int imageWidth, int imageHeight);

}
