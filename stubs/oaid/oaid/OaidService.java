/*
 * Stand-in for the device's OAID (open anonymous device id) service, which is outside code that no
 * registry here serves. It gives one random id per device, made on first use and kept in its own
 * preferences.
 */
package oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OaidService {

    public static String getOaid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("oaid_stand_in", Context.MODE_PRIVATE);
        String oaid = preferences.getString("oaid", null);
        if (oaid == null) {
            // Unlike a real device OAID, shared by all apps, this id is per app and lost with its
            // data.
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
