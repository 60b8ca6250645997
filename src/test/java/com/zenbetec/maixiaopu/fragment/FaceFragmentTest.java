/*
 * Tests FaceFragment, which starts FaceImageAcquisitionActivity for a result and uploads the image
 * it returns. The arrange method registers a front camera with ShadowCamera, and started waits for
 * FaceFragment and takes the intent it launched. The success test builds that activity, feeds it
 * one preview frame, and passes its result back through MainActivity so the image bytes are
 * uploaded and FaceFragment is left. The failure test returns RESULT_CANCELED with an error
 * message, which is toasted and stores nothing.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.FaceImageAcquisitionActivity;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.server.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A face taken by the front camera is stored against the user. */
public class FaceFragmentTest extends AgainstStandIn {

	MainActivity main;

	@Before
	public void arrange() {
		// Registers a front-facing camera with ShadowCamera, so the face screen has one to open.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
	}

	/** Lets replies still on their way arrive in this test: delivered during the next test's start, they would toast without an app. */
	@After
	public void drain() {
		StandIn.settle();
	}

	/** The face screen FaceFragment started. */
	ShadowActivity.IntentForResult started() {
		StandIn.await(() -> StandIn.shown(main) instanceof FaceFragment);
		// Takes the start-for-result request; its intent is matched again when the result is
		// delivered.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FaceImageAcquisitionActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	@Test
	public void theFaceTakenOnTheFaceScreenIsUploadedForTheUser() {
		State.User u = StandIn.login("13900139301");
		main = StandIn.main();
		main.findViewById(R.id.ll_person).performClick();
		// The person tab's face row exists only once that fragment is up, so the test waits for
		// the view.
		StandIn.await(() -> main.findViewById(R.id.rl_face_rec) != null);
		main.findViewById(R.id.rl_face_rec).performClick();
		ShadowActivity.IntentForResult started = started();

		FaceImageAcquisitionActivity face = Robolectric.buildActivity(FaceImageAcquisitionActivity.class, started.intent).setup().get();
		// This status text means detection has begun, with the camera open and its preview
		// callback set.
		StandIn.await(() -> "开始检测..".equals(((TextView) face.findViewById(R.id.tv_msg)).getText().toString()));
		// Reflection reaches the camera that the face tracker opened, since the activity does not
		// expose it.
		Object manager = ReflectionHelpers.getField(ReflectionHelpers.getField(face, "faceTracker"), "cameraManager");
		Camera camera = ReflectionHelpers.getField(manager, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 preview frame needs width*height*3/2 bytes; a 640x480 preview, for example,
		// needs 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte is 128, a flat mid-grey frame.
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		// A single frame is enough for the activity to set RESULT_OK with the image.
		assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
		Intent result = shadowOf(face).getResultIntent();

		// Hands the result to MainActivity for the same request intent, as the system would on
		// return.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		StandIn.awaitToast("上传成功");
		// The server stores exactly the bytes of the result's image extra for this user.
		assertArrayEquals(result.getByteArrayExtra("image"), StandIn.SERVER.state().faces.get(u.id));
		StandIn.await(() -> !(StandIn.shown(main) instanceof FaceFragment));
	}

	@Test
	public void aFailedCaptureShowsItsMessageAndUploadsNothing() {
		State.User u = StandIn.login("13900139302");
		main = StandIn.main();
		// An entry on the starting screen leads into the same face flow.
		StandIn.await(() -> main.findViewById(R.id.ll_face) != null);
		main.findViewById(R.id.ll_face).performClick();
		ShadowActivity.IntentForResult started = started();
		// A canceled result carries errorMessage, which is shown as a toast.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent().putExtra("errorMessage", "未检测到人脸"));
		StandIn.awaitToast("未检测到人脸");
		StandIn.await(() -> !(StandIn.shown(main) instanceof FaceFragment));
		// No image is stored for the user.
		assertNull(StandIn.SERVER.state().faces.get(u.id));
	}
}
