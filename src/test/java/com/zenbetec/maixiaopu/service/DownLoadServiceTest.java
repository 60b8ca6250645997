package com.zenbetec.maixiaopu.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.server.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update the home tab offers, downloaded by DownLoadService and handed to the installer; the same version is current. */
public class DownLoadServiceTest extends AgainstStandIn {

	static Dialog dialogWith(int id) {
		// Returns the first shown dialog that is still showing and holds the view. It gives null
		// when none does, which the waits poll on.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
		return null;
	}

	/** The device reads the file at this path as a package of this app signed with the app's own key. */
	static void signedLikeTheApp(Application app, File apk) throws Exception {
		// Any byte array serves, as long as the installed package and the archive carry the same
		// one, so that comparing their signatures finds a match.
		Signature key = new Signature(new byte[]{0x30, 0x11, 0x22, 0x33});
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[]{key};
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	@Test
	public void theOfferedUpdateIsDownloadedWithANotificationAndHandedToTheInstaller() throws Exception {
		State.AppVersion v = StandIn.SERVER.state().appVersion;
		MainActivity main = StandIn.main();
		Application app = main.getApplication();
		StandIn.await(() -> dialogWith(R.id.tv_to_update) != null);
		Dialog d = dialogWith(R.id.tv_to_update);
		assertEquals(v.updateContent, ((TextView) d.findViewById(R.id.tv_version_info)).getText().toString());
		d.findViewById(R.id.tv_to_update).performClick();
		// The click only starts the service; Robolectric records the intent instead of running it,
		// so the service is run by hand below.
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull("the update button started no download", start);
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());

		// External storage is marked mounted before the service runs so the file can be written
		// under its directory. The name is XM_ plus the version name, for example XM_2.1.apk for
		// version 2.1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "XM_" + v.versionName + ".apk");
		signedLikeTheApp(app, apk);
		// onHandleIntent is called directly, so the download runs on the test thread and has
		// finished when the call returns.
		DownLoadService service = Robolectric.buildIntentService(DownLoadService.class, start).create().get();
		service.onHandleIntent(start);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download's notification is looked up by id 2, the same id the failure test reads.
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals(app.getString(R.string.text_version_update_title), shadowOf(n).getContentTitle());
		assertEquals(NotificationBroadcastReceiver.class.getName(), shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());

		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
		// still returns it once the wait ends.
		StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(v.url).openStream()) {
			byte[] b = new byte[4096];
			for (int k; (k = in.read(b)) > 0; ) served.write(b, 0, k);
		}
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(apk.toPath()));
		// Once the installer has started, the notification under id 2 is gone and the application
		// flags the download as complete.
		assertNull(shadowOf(nm).getNotification(2));
		assertTrue(AppApplication.getInstance().isApkDownloadClomplete());
	}

	@Test
	public void aFailedDownloadSaysSoAndTheUpdateCanBeTriedAgain() {
		MainActivity main = StandIn.main();
		Application app = main.getApplication();
		StandIn.await(() -> dialogWith(R.id.tv_to_update) != null);
		View update = dialogWith(R.id.tv_to_update).findViewById(R.id.tv_to_update);
		update.performClick();
		Intent start = shadowOf(app).getNextStartedService();
		// The failure is set after the click but before the service runs, so it is the download
		// request that answers 500.
		StandIn.SERVER.fail("download/app.apk", 500);
		Robolectric.buildIntentService(DownLoadService.class, start).create().get().onHandleIntent(start);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载失败", shadowOf(shadowOf(nm).getNotification(2)).getContentText());
		// A second click must start a service again, which shows a failed download leaves the
		// update open to retry.
		update.performClick();
		assertNotNull("the update could not be tried again", shadowOf(app).getNextStartedService());
	}

	@Test
	public void theInstalledVersionIsCurrent() throws Exception {
		State.AppVersion v = StandIn.SERVER.state().appVersion;
		int newest = v.versionCode;
		StandIn.login("13900050001");
		try {
			Context c = org.robolectric.RuntimeEnvironment.getApplication();
			// Offering the installed version code makes the offer no newer than the app, so no
			// update dialog should show.
			v.versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			MainActivity main = StandIn.main();
			StandIn.settle();
			// The absence is asserted only after settling, so a dialog that comes late is not
			// missed.
			assertNull(dialogWith(R.id.tv_to_update));
			main.findViewById(R.id.ll_person).performClick();
			StandIn.await(() -> main.findViewById(R.id.rl_setting) != null);
			main.findViewById(R.id.rl_setting).performClick();
			StandIn.await(() -> main.findViewById(R.id.rl_check_update) != null);
			main.findViewById(R.id.rl_check_update).performClick();
			StandIn.await(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(dialogWith(R.id.tv_to_update));
		} finally {
			v.versionCode = newest;
		}
	}
}
