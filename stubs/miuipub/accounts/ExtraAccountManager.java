package miuipub.accounts;

import android.accounts.Account;
import android.content.Context;

/**
 * Stand-in for the phone maker's account SDK (miuipub.accounts.ExtraAccountManager): the plain
 * sign-in, one local account kept in this stand-in's preferences, no server.
 */
public class ExtraAccountManager {
    private static final String TYPE = "com.xiaomi";

    public static Account getXiaomiAccount(Context context) {
        String name = context.getSharedPreferences("stub_xiaomi_account", Context.MODE_PRIVATE).getString("name", null);
        return name == null ? null : new Account(name, TYPE);
    }

    public static Account addXiaomiAccount(Context context, String name) {
        context.getSharedPreferences("stub_xiaomi_account", Context.MODE_PRIVATE).edit().putString("name", name).commit();
        return new Account(name, TYPE);
    }
}
