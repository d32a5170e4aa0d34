/*
 * Drives ChannelSDK the way an aggregator would, against the local server: init takes the app pair
 * from the assets file, login reports a uid and token, pay and role uploads become orders and role
 * events, and exit and OAID results return through the callback given at init. A dynamic proxy
 * records every callback as text, and the last test checks what BaseSDK does when a subclass adds
 * nothing.
 */
package com.valbetro.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.init.StubServerTest;
import com.ralvalix.constant.RoleInfo;
import com.valbetro.base.BaseSDK;
import com.valbetro.base.ChannelSdkCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oaid.OaidService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays the aggregator: it hands in a callback, and each call it gets is kept as text. */
public class ChannelSDKTest extends StubServerTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> calls = new ArrayList<String>();
    ChannelSDK sdk;

    /** A callback that keeps each call as "method [arguments]". */
    static ChannelSdkCallback recorder(final List<String> calls) {
        // The proxy sends every interface method to the lambda, which stores the name and
        // Arrays.toString of the arguments; returning null suits the void methods.
        return (ChannelSdkCallback) Proxy.newProxyInstance(ChannelSdkCallback.class.getClassLoader(),
                new Class<?>[] {ChannelSdkCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
    }

    @Before
    public void initChannel() throws Exception {
        // ChannelSDK keeps its singleton in the static field instance, and clearing it by
        // reflection gives each test a fresh adapter.
        Field instance = ChannelSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sdk = ChannelSDK.getInstance();
        sdk.SDKInit(activity, recorder(calls));
        // Init counts as done once the apl report reaches the server, as in InitFlowTest.
        sdk.SDKInitSuccess("ready");
        waitFor(() -> !bodies("apl").isEmpty());
    }

    void login() throws Exception {
        // Any newly recorded callback marks the end of login, whichever method it is.
        final int before = calls.size();
        sdk.SDKLogin(activity, null);
        waitFor(() -> calls.size() > before);
    }

    @Test
    public void initUsesTheAppPairFromTheAssetsFile() {
        assertEquals(asList("{\"appid\":\"wy1001\",\"appsecret\":\"wysecret1001\"}"), bodies("init"));
    }

    @Test
    public void loginGivesUidAndTokenAndLogoutSkipsTheNextLoginOnce() throws Exception {
        login();
        // The token key must have the 36-character UUID form.
        assertTrue(calls.get(0), calls.get(0).matches("onLoginChannelCallback \\[\\{\"uid\":\"10001\",\"tokenkey\":\"[-0-9a-f]{36}\"\\}\\]"));
        // Logout reports through the stored callback and clears the float-ball flag.
        sdk.SDKLogout();
        assertEquals("onLogOutCallback [game logout]", calls.get(1));
        assertFalse(InitUtil.isShowFloatBall);
        // The first login after logout is skipped, so only the second one, via login(), reaches
        // the server, for two login bodies in all.
        sdk.SDKLogin(activity, null);
        login();
        assertEquals(2, bodies("login").size());
    }

    @Test
    public void payOrdersWholeUnitsForTheRole() throws Exception {
        login();
        HashMap<String, Object> pay = new HashMap<String, Object>();
        // pay_money 650 becomes amount "6", whole units with the remaining 50 dropped, and role_id
        // also fills cp_extra_info.
        String[] values = {"pay_money", "650", "order_id", "cp1", "order_desc", "Gems", "productId", "g1",
                "role_id", "r1", "role_name", "Ann", "role_level", "7", "server_id", "s1", "server_name", "S1"};
        for (int i = 0; i < values.length; i += 2) {
            pay.put(values[i], values[i + 1]);
        }
        sdk.SDKPay(activity, pay, null);
        waitFor(() -> !bodies("order").isEmpty());
        assertEquals(asList("{\"order\":{\"server\":\"s1\",\"item\":\"Gems\",\"item_id\":\"g1\",\"role_id\":\"r1\","
                + "\"role_level\":\"7\",\"role_name\":\"Ann\",\"cp_order_id\":\"cp1\",\"amount\":\"6\","
                + "\"cp_extra_info\":\"r1\"},\"user\":{\"id\":\"10001\"}}"), bodies("order"));
        // A decimal amount throws NumberFormatException straight to the caller.
        pay.put("pay_money", "6.50");
        try {
            sdk.SDKPay(activity, pay, null);
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void uploadInfoReportsThreeKindsOfRoleEvent() throws Exception {
        login();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Ann");
        role.setRoleLevel("7");
        role.setServerId("s1");
        // OTHER sends nothing, so the six requests are init, apl, login and the three role events.
        for (String type : new String[] {"UPLOADTYPE_CREATEROLE", "UPLOADTYPE_ENTERGAME", "UPLOADTYPE_LEVELUP", "OTHER"}) {
            sdk.SDKUploadInfo(type, activity, role);
        }
        waitFor(() -> server.received.size() == 6);
        // extend comes out null, and serverName is not part of the body.
        List<String> body = asList("{\"role\":{\"server\":\"s1\",\"level\":\"7\",\"name\":\"Ann\",\"id\":\"r1\","
                + "\"extend\":null},\"user\":{\"id\":\"10001\"}}");
        assertEquals(body, bodies("role/create"));
        assertEquals(body, bodies("role/enter"));
        assertEquals(body, bodies("role/level"));
    }

    @Test
    public void exitOkReportsThroughTheStoredCallback() {
        // The exit result goes through the callback given at SDKInit, not the null passed here.
        sdk.SDKExit(activity, null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(asList("onExiGameCallback [true, Exit Game.]"), calls);
    }

    @Test
    public void oaidComesFromTheOaidService() {
        sdk.SDKGetOaid();
        // The callback carries whatever OaidService returns for the activity.
        assertEquals(asList("onGetOaidCallback [true, " + OaidService.getOaid(activity) + "]"), calls);
    }

    @Test
    public void baseAdapterFallsBack() {
        // An empty subclass shows BaseSDK's defaults: OAID fails with an empty string, logout
        // reports game logout, and exit shows an Exit game dialog that answers the callback passed
        // to SDKExit rather than the one from SDKInit.
        BaseSDK base = new BaseSDK() {
        };
        List<String> exitCalls = new ArrayList<String>();
        base.SDKInit(activity, recorder(calls));
        base.SDKGetOaid();
        base.SDKLogout();
        base.SDKExit(activity, recorder(exitCalls));
        assertEquals("Exit game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(asList("onGetOaidCallback [false, ]", "onLogOutCallback [game logout]"), calls);
        assertEquals(asList("onExiGameCallback [true, ]"), exitCalls);
    }
}
