/*
 * Runs the About screen's update check against an SFTP server started in-process on a free
 * loopback port, whose virtual root is a temporary folder holding an upgrade/Eagleeye directory.
 * Before each test the server is started, the app's folders are made, and the SFTP host, user and
 * password preferences are written so the screen connects to it. After each test the server is
 * stopped. One test shows a failed login closing the dialog and an equal version yielding no
 * update; the other shows a newer APK being offered, accepted and downloaded intact.
 */
package soltetec.viavi.com.eagleeye.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.AboutPreferenceFragment;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivityTest;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SFTPUtill;

/** The About screen's update check against a real SFTP server (Apache MINA SSHD) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EagleEyeUpdaterTest {
    /**
     * Holds the server's file tree and host key, and is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SshServer sshd;
    /**
     * The directory the update check lists; tests drop APK files named by version into it.
     */
    private Path upgrade;
    private Activity settings;
    private View about;

    @Before
    public void startServerAndAboutScreen() throws Exception {
        Path root = tmp.newFolder("sftp").toPath();
        upgrade = Files.createDirectories(root.resolve("upgrade/Eagleeye"));
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port, which getPort() reads back when the host preference
        // is written.
        sshd.setPort(0);
        // Robolectric puts Conscrypt first among the security providers; it takes RSA host keys and
        // the classic Diffie-Hellman exchange, not the JDK's X25519/EC keys.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("hostkey"));
        hostKey.setAlgorithm("RSA");
        sshd.setKeyPairProvider(hostKey);
        // Only one key exchange, dhg14_256 wrapped as a server-side factory, is offered, so client
        // and server can agree on nothing else.
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Collections.singletonList(BuiltinDHFactories.dhg14_256), ServerBuilder.DH2KEX));
        // Only user eagle with password secret is accepted; the first test relies on any other
        // password failing.
        sshd.setPasswordAuthenticator((user, password, session) -> "eagle".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Paths the client asks for resolve under the temporary root, so upgrade/Eagleeye on the
        // server is the folder created above.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
        EagleeyeUtils.checkApkFolder(); // the main menu makes the app's folders
        settings = SettingsActivityTest.open(AboutPreferenceFragment.class.getName());
        // commit() writes synchronously, so the values are in place before any click starts a
        // check.
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(SFTPUtill.PREF_HOST, "127.0.0.1:" + sshd.getPort())
                .putString(SFTPUtill.PREF_USER, "eagle").putString(SFTPUtill.PREF_PASSWORD, "secret").commit();
        about = SettingsActivityTest.shown(settings).getView();
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, draining the main looper between tries so
     * posted results reach the UI. The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sameVersionOnTheServerMeansNoUpdate() throws Exception {
        // A one-byte file is enough here: only the version in the file name matters, and it equals
        // the app's 1.7.0.
        Files.write(upgrade.resolve("EagleEye.1.7.0.apk"), new byte[]{1});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // a wrong password: the check times out and closes its dialog
        prefs.edit().putString(SFTPUtill.PREF_PASSWORD, "wrong").commit();
        about.findViewById(R.id.iv_about_update).performClick();
        // Each poll also advances the looper clock by one second, so the check's timeout can fire
        // and close the latest dialog.
        await(() -> { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); return !ShadowDialog.getLatestDialog().isShowing(); });
        prefs.edit().putString(SFTPUtill.PREF_PASSWORD, "secret").commit();
        about.findViewById(R.id.iv_about_update).performClick();
        // The lastupdate key is awaited as the sign that the second, correctly authenticated check
        // finished.
        await(() -> prefs.contains("lastupdate"));
        assertFalse(prefs.getBoolean("update_avail", true));
        assertEquals(View.GONE, about.findViewById(R.id.iv_newversion).getVisibility());
        assertEquals(settings.getString(R.string.about_update_isLastest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // 70000 bytes with one nonzero byte in the middle, so a truncated or shifted copy fails
        // the byte comparison.
        byte[] apk = new byte[70000];
        apk[12345] = 42;
        Files.write(upgrade.resolve("EagleEye.1.8.0.apk"), apk);
        about.findViewById(R.id.iv_about_update).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        await(() -> prefs.getBoolean("update_avail", false));
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_newversion).getVisibility());
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer starts the download into the app's APK folder.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File local = new File(EagleeyeUtils.PATH_EAGLE_APK + "EagleEye.1.8.0.apk");
        // Waiting until the full length is reached keeps the comparison from reading a file that
        // is still being written.
        await(() -> local.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
    }
}
