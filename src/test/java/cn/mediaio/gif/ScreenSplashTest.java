/*
 * Runs the splash screen against a local HttpServer on the port of the app's ad config URL. It
 * checks which activity the splash opens next and what it leaves in MediaIO's ad fields. setUp
 * puts known values in those static fields before each test, since statics outlive a test.
 * splashWith serves the given file for one splash run and stops the server in finally, so the next
 * run can bind the same port.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertEquals;

import adserver.AdConfigServer;
import cn.mediaio.gif.activity.GifActivity;
import cn.mediaio.gif.activity.MediaIO;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenSplashTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        MediaIO.adFlag = "0";
        MediaIO.adSplash = "0";
        MediaIO.adSpace = 60;
    }

    private String splashWith(File json) throws Exception {
        HttpServer server = AdConfigServer.start(RuntimeEnvironment.getApplication().getString(R.string.ad_config_url), json);
        try {
            return AppDriver.runSplash().getComponent().getClassName();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void servedConfigFillsTheAdFieldsAndOpensGifActivity() throws Exception {
        assertEquals(GifActivity.class.getName(), splashWith(new File("stubs/adconfig.json")));
        assertEquals("1", MediaIO.adFlag);
        assertEquals("2", MediaIO.adSplash);
        assertEquals(30, MediaIO.adSpace);
    }

    @Test
    public void zeroSpaceKeepsTheEarlierSpace() throws Exception {
        File json = folder.newFile("adconfig.json");
        // A space of 0 in the reply must keep the earlier 60, while the flag from the same reply
        // is still taken.
        Files.write(json.toPath(), "{\"flag\":\"1\",\"space\":0}".getBytes());
        splashWith(json);
        assertEquals("1", MediaIO.adFlag);
        assertEquals(60, MediaIO.adSpace);
    }

    @Test
    public void non200AnswerInvalidJsonAndNoServerStillOpenGifActivityAndKeepTheFields() throws Exception {
        // A missing file makes the server answer 404, then invalid JSON is served, then no server
        // runs at all. Each case must still open GifActivity and leave setUp's values.
        assertEquals(GifActivity.class.getName(), splashWith(new File(folder.getRoot(), "missing.json")));
        File json = folder.newFile("adconfig.json");
        Files.write(json.toPath(), "not json".getBytes());
        assertEquals(GifActivity.class.getName(), splashWith(json));
        assertEquals(GifActivity.class.getName(), AppDriver.runSplash().getComponent().getClassName());
        assertEquals("0", MediaIO.adFlag);
        assertEquals(60, MediaIO.adSpace);
    }
}
