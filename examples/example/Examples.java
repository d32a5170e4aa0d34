/*
 * Examples that play the host's part under Robolectric against the server stand-in, started in-process.
 * They are not part of the test run; start one with `mvn test -Dtest=Examples#webGame` (or #channel, #loginPanel).
 */
package example;

import static com.lorlenix.wygamesdk.init.StubServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.init.InitActivity;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.ralvalix.ui.LoginPanel;
import com.ralvalix.ui.history.UserDbHelper;
import com.ralvalix.utils.ResUtils;
import com.valbetro.base.ChannelSdkCallback;
import com.valbetro.sdk.ChannelSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import stub.GameServerStub;

/**
 * Runs under Robolectric, so activities, views and the main looper are simulated. The examples
 * share the static fields of the SDK classes they touch.
 */
@RunWith(RobolectricTestRunner.class)
public class Examples {
    /**
     * Holds the last method name and arguments recorded by the aggregator's proxy callback. It is
     * static so the test thread can poll it.
     */
    static String lastCallback;

    /** The launcher InitActivity inits the SDK, then opens WebGameActivity on the game URL. */
    @Test
    public void webGame() throws Exception {
        // Set before the launcher starts, so WyGame.onCreate keeps this base instead of reading
        // the string resource.
        AppConfig.serverUrl = new GameServerStub("wy1001", "wysecret1001").start(0);
        final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // InitActivity starts the game only from its init success callback, so this waits for the
        // server round trip.
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        // Built from the very intent the launcher started, as the system would do.
        Activity game = Robolectric.buildActivity(WebGameActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        // Reads back, through the WebView shadow, which URL the page was given.
        System.out.println(game.getClass().getSimpleName() + " loaded " + shadowOf((WebView)
                game.findViewById(ResUtils.getId(game, "web_game_view"))).getLastLoadedUrl());
    }

    /** The aggregator that loads the channel adapter: it hands in its callback and calls the hooks. */
    public static class AggregatorActivity extends Activity {
        /**
         * Every call the channel SDK makes on its callback is recorded as the method name plus its
         * arguments, and each call answers null.
         */
        final ChannelSdkCallback callback = (ChannelSdkCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ChannelSdkCallback.class}, (proxy, method, args) -> {
                    lastCallback = method.getName() + " " + Arrays.toString(args);
                    return null;
                });

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ChannelSDK.getInstance().SDKInit(this, callback);
            ChannelSDK.getInstance().SDKInitSuccess("init");
        }
    }

    @Test
    public void channel() throws Exception {
        final GameServerStub server = new GameServerStub("wy1001", "wysecret1001");
        AppConfig.serverUrl = server.start(0);
        AggregatorActivity aggregator = Robolectric.buildActivity(AggregatorActivity.class).setup().get();
        // Waits until the stub has received two requests before logging in.
        waitFor(() -> server.received.size() == 2);
        ChannelSDK.getInstance().SDKLogin(aggregator, aggregator.callback);
        // lastCallback stays null until the channel SDK first calls back.
        waitFor(() -> lastCallback != null);
        System.out.println(lastCallback);
        ChannelSDK.getInstance().SDKGetOaid();
        // Printed right after the call without waiting, so it shows whatever the proxy had
        // recorded last by then.
        System.out.println(lastCallback);
    }

    /** The saved-account list with two accounts. */
    @Test
    public void loginPanel() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes two rows straight into the user table before the panel is built, so the panel's
        // list starts with them.
        new UserDbHelper(context).getWritableDatabase().execSQL("insert into user (name) values ('ann'), ('bob')");
        ListView list = (ListView) new LoginPanel(context).findViewById(ResUtils.getId(context, "yyrh_account_list"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(ResUtils.getId(context, "history_account"));
            System.out.println("saved account: " + name.getText());
        }
    }
}
