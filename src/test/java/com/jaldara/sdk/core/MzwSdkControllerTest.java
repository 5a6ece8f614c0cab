/*
 * Drives MzwSdkController under Robolectric against a local HTTP server that returns the config
 * text for /config.json and the served core APK for any other path. Each test sets the config,
 * calls init, then idles the main looper until an expected text appears in the game callback
 * answers or in the MzwService log. The tests check which core gets installed, how force and
 * force_update change startup, the update dialog, and that calls before init or after destory do
 * nothing.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.dynamic.utils.IOUtils;
import com.jaldara.sdk.service.MzwOrder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MzwSdkControllerTest {

    /**
     * Matches what the init callback adds to answers: code 1, a space, then the message.
     */
    private static final String INIT_SUCCESS = "1 mzw sdk init success";

    private static final String BUNDLED = "src/test/example/assets/mzw_sdk_core.apk";

    /**
     * Bytes the local server returns for every path except /config.json.
     */
    private static final String SERVED = "stubs/server/mzw_sdk_core.apk";

    private final MzwSdkController sdk = MzwSdkController.getInstance();

    /**
     * Vector synchronises add and toString, so callbacks may append off the test thread while seen
     * reads.
     */
    private final Vector<String> answers = new Vector<String>();

    private HttpServer server;

    private String url;

    private String config;

    private Activity activity;

    private final MzwLoignCallback loginCallback = new MzwLoignCallback.Stub() {
        @Override
        public void onResult(int code, String msg) {
            answers.add(code + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free port; url below takes the actual one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // config is read per request, so init() sets it before calling sdk.init; other
                // paths such as /core.apk get the served core.
                byte[] body = path.equals("/config.json") ? config.getBytes() : Files.readAllBytes(Paths.get(SERVED));
                // A path containing missing gets status 404, so a download of /missing.apk fails.
                exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("MZW_CONFIG_URL", url + "/config.json");
    }

    @After
    public void tearDown() {
        sdk.destory();
        server.stop(0);
    }

    /**
     * Clears answers so they hold only this init's results; the MzwService log is not cleared.
     */
    private void init(String config) {
        this.config = config;
        answers.clear();
        sdk.init(activity, MzwSdkController.ORIENTATION_HORIZONTAL, new MzwInitCallback() {
            @Override
            public void onResult(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
    }

    private void initUpdate(String path, int force) {
        init("{\"updatePath\":\"" + url + path + "\",\"force\":" + force + "}");
    }

    private void initialized() throws Exception {
        init("{}");
        await(INIT_SUCCESS);
    }

    private void wifi() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    private String installed() throws IOException {
        return read(IOUtils.getDestPath(activity));
    }

    // 游戏回调收到的回答,或核心替身的日志
    private boolean seen(String text) {
        // Searches the text of both lists at once. When both are empty this is [][], with no
        // space, which is why seen(" ") works as an emptiness check.
        return (answers + "" + ShadowLog.getLogsForTag("MzwService")).contains(text);
    }

    private void idle() throws InterruptedException {
        // Runs tasks posted to the main looper, then sleeps 10 ms so worker threads can progress.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(10);
    }

    private void await(String text) throws InterruptedException {
        // Polls at most 500 rounds, over five seconds when the text never comes. The extra idle
        // lets tasks posted with the answer finish before the assert.
        for (int i = 0; i < 500 && !seen(text); i++) {
            idle();
        }
        idle();
        assertTrue(text, seen(text));
    }

    private void answerDialog(int force, int button) throws InterruptedException {
        // Cleared so getLatestAlertDialog finds only the dialog from this init, not one already
        // answered.
        ShadowAlertDialog.reset();
        initUpdate("/core.apk", force);
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void initInstallsBundledCoreAndInitsItEvenWithConfigServerDown() throws Exception {
        // The full config from the server: the core should get doInit with its raw text, and the
        // bundled core is installed.
        init(read("stubs/server/config.json"));
        await(INIT_SUCCESS);
        assertTrue(seen("doInit 2 " + config));
        assertEquals(read(BUNDLED), installed());
        // With the server down, loadConfig fails, yet init still succeeds with the core already
        // installed.
        server.stop(0);
        init("");
        await(INIT_SUCCESS);
    }

    @Test
    public void forceUpdateRunsCoreUpdateInsteadOfInit() throws Exception {
        // force_update 1 makes the core run doUpdateAuto with the config text instead of doInit.
        init("{\"force_update\":1}");
        await("doUpdateAuto {\"force_update\":1}");
        assertFalse(seen("doInit"));
    }

    @Test
    public void updateOnWifiInstallsServedCoreUntilGameIsNewer() throws Exception {
        wifi();
        // On Wi-Fi the served core is installed with no dialog answered; the 404 below leaves it
        // in place.
        initUpdate("/core.apk", 0);
        await(INIT_SUCCESS);
        assertEquals(read(SERVED), installed());
        initUpdate("/missing.apk", 0);
        await(INIT_SUCCESS);
        assertEquals(read(SERVED), installed());
        // 游戏版本更新后,assets中的核心重新安装
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode++;
        initialized();
        assertEquals(read(BUNDLED), installed());
    }

    @Test
    public void offWifiDialogAsksFirst() throws Exception {
        // Without wifi(), an update path brings a dialog. Negative with force 0 keeps the bundled
        // core, positive downloads the served one, and negative with force 1 finishes the
        // activity.
        answerDialog(0, AlertDialog.BUTTON_NEGATIVE);
        await(INIT_SUCCESS);
        assertEquals(read(BUNDLED), installed());
        answerDialog(0, AlertDialog.BUTTON_POSITIVE);
        await(INIT_SUCCESS);
        assertEquals(read(SERVED), installed());
        answerDialog(1, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAnswersGameAndLogoutReachesCore() throws Exception {
        initialized();
        // No await: the login answer must already be in answers when doLogin returns.
        sdk.doLogin(loginCallback);
        assertTrue(seen("1 guest login success"));
        sdk.doLogout();
        assertTrue(seen("guest logout"));
    }

    @Test
    public void payAndGiftCodeAnswerGame() throws Exception {
        initialized();
        MzwOrder order = new MzwOrder();
        order.setExtern("order-7");
        sdk.doPay(order, new MzwPayCallback.Stub() {
            @Override
            public void onResult(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        assertTrue(seen("0 order order-7 not paid"));
        sdk.doPostGiftCode("GIFT1", new MzwPostGiftCodeCallback.Stub() {
            @Override
            public void onResult(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        assertTrue(seen("0 gift code GIFT1 not redeemed"));
    }

    @Test
    public void callsBeforeInitAndAfterDestoryDoNothing() throws Exception {
        sdk.doLogin(loginCallback);
        sdk.doLogout();
        assertFalse(seen(" ")); // 没有回答,核心也没有日志
        initialized();
        sdk.destory();
        sdk.doLogin(loginCallback);
        // Only the init answer remains; doLogin after destory adds none.
        assertEquals(1, answers.size());
    }
}
