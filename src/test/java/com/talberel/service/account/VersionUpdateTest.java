package com.talberel.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J06: the silent check at start, the check from About, the download and the installer. */
public class VersionUpdateTest extends AppTestBase {

	private static final String APK = "PK\u0003\u0004 not really an archive, but the host says it is";

	private static String version(int vercode) {
		return "{\"status\":1,\"vercode\":" + vercode + ",\"vername\":\"9.0\",\"apkname\":\"app.apk\","
				+ "\"updateinfo\":\"修复若干问题\",\"downurl\":\"" + System.getProperty("urls.link.base") + "app.apk\"}";
	}

	/** The update dialogs shown so far, oldest first. */
	private static List<AlertDialog> updateDialogs() {
		List<AlertDialog> list = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(android.R.id.message);
			if (message != null && message.getText().toString().startsWith("最新版本：")) {
				list.add((AlertDialog) d);
			}
		}
		return list;
	}

	private static AlertDialog updateDialog() {
		List<AlertDialog> list = updateDialogs();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	@Test
	public void j06_startOffersNewerVersion_updateDownloadsWithProgressAndOpensInstaller() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		server.reply("showVersion.action", version(AppInfo.getVerCode(app) + 1));
		server.reply("app.apk", APK);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(idleUntil(() -> updateDialog() != null));
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // silent: no loading dialog
		assertEquals("最新版本：9.0\n修复若干问题",
				((TextView) updateDialog().findViewById(android.R.id.message)).getText().toString());
		// The host's package manager reads the archive as this app, signed as the installed one.
		File apk = new File(ImageLoader.getInstance().getDiskCache().getDirectory(),
				AppInfo.getAppName(app) + "/appServices.apk");
		Signature[] signatures = { new Signature("0a0b0c") };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(APK, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = find(progress.getWindow().getDecorView(), ProgressBar.class);
		assertEquals(apk.length(), bar.getMax());
		assertEquals(apk.length(), bar.getProgress());
		assertFalse(progress.isShowing());
	}

	/** An update is offered only for a greater server vercode; equal or smaller is "latest". */
	@Test
	public void aboutCheck_offersUpdateOnlyForGreaterVercode() throws Exception {
		int installed = AppInfo.getVerCode(RuntimeEnvironment.getApplication());
		int[] served = { installed };
		server.reply("showVersion.action", r -> version(served[0]));
		AppInfo.setNewVersion(false);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView info = (TextView) about.findViewById(R.id.about_version_info);
		assertEquals("发现新版本", info.getText().toString());
		about.findViewById(R.id.account_about_version_update).performClick();
		assertEquals("1", awaitRequest("showVersion.action").get("type"));
		assertTrue(idleUntil(() -> "已是最新版本".equals(info.getText().toString())));

		served[0] = installed + 1;
		about.findViewById(R.id.account_about_version_update).performClick();
		assertTrue(idleUntil(() -> "发现新版本".equals(info.getText().toString())));
		assertTrue(updateDialog().isShowing());
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		served[0] = installed - 1;
		about.findViewById(R.id.account_about_version_update).performClick();
		assertTrue(idleUntil(() -> "已是最新版本".equals(info.getText().toString())));
		assertEquals(3, server.requests("showVersion.action").size());
		assertEquals(1, updateDialogs().size());
	}

	/** A file that is not this app's is not handed to the installer: "update failed" instead. */
	@Test
	public void downloadOfAnotherApp_showsUpdateFailed() throws Exception {
		server.reply("showVersion.action", version(AppInfo.getVerCode(RuntimeEnvironment.getApplication()) + 1));
		server.reply("app.apk", APK);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.account_about_version_update).performClick();
		assertTrue(idleUntil(() -> updateDialog() != null));
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, shadowOf(about).getNextStartedActivity());
	}

	/** A download that cannot reach its server shows "update failed" as well. */
	@Test
	public void downloadThatCannotConnect_showsUpdateFailed() throws Exception {
		server.reply("showVersion.action", version(AppInfo.getVerCode(RuntimeEnvironment.getApplication()) + 1)
				.replace(System.getProperty("urls.link.base"), "http://127.0.0.1:1/"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.account_about_version_update).performClick();
		assertTrue(idleUntil(() -> updateDialog() != null));
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast())));
	}
}
