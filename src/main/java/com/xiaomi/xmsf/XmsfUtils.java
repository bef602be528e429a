/*
 * Chooses whether XmsfManager uses the system Xiaomi account or the locally bound one, then hands
 * the manager out. Detection compares the first AccountManager account of type com.xiaomi with the
 * manager's local account by name, and picks system mode on a match and local mode otherwise.
 */
package com.xiaomi.xmsf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.evlerio.reader.common.webservices.evlerio.r;

import miuipub.net.XmsfManager;

public class XmsfUtils {
    public static XmsfManager getXmsfManager(Context context) {
        return getXmsfManager(context,false);
    }

    /**
     * Passing true skips detection and returns the manager in whatever mode it already had.
     */
    public static XmsfManager getXmsfManager(Context context, boolean willNotDetectXiaomiAccount) {
        if (!willNotDetectXiaomiAccount) {
            detectXiaomiAccountAutomatically(context);
        }
        return XmsfManager.get(context);
    }

    public static void detectXiaomiAccountAutomatically(Context context) {
        XmsfManager xmsfManager = XmsfManager.get(context);
        //如果本地绑定的小米账号是当前系统小米账号，则使用小米软件安全框架中的小米账号
        if (isLocalXiaoMiAccountSameAsSystemXiaoMiAccount(context)) {
            xmsfManager.setUseSystem();
            // In system mode, payments are additionally switched to local only when r.a().b()
            // returns false.
            if (!r.a().b()) {
                xmsfManager.setUseLocalPayment();
            }
        }
        //否则，使用本地绑定的小米账号
        else {
            xmsfManager.setUseLocal();
        }
    }

    private static boolean isLocalXiaoMiAccountSameAsSystemXiaoMiAccount(Context context) {
        boolean isSame = false;
        Account systemAccount = getSystemXiaoMiAccount(context);
        if (null != systemAccount) {
            XmsfManager xmsfManager = XmsfManager.get(context);
            // The comparison leaves the manager in local mode; detectXiaomiAccountAutomatically
            // sets the mode again afterwards in both branches.
            xmsfManager.setUseLocal();
            Account localAccount = xmsfManager.getXiaomiAccount();
            if (null != localAccount) {
                isSame = localAccount.name.equals(systemAccount.name);
            }
        }
        return isSame;
    }

    private static Account getSystemXiaoMiAccount(Context context) {
        Account account = null;
        XmsfManager xmsfManager = XmsfManager.get(context);
        if (xmsfManager.canUseSystemAccount()) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
            // Only the first account is compared; no account, or system accounts not allowed,
            // counts as different.
            if (accounts.length >= 1) {
                account = accounts[0];
            }
        }
        return account;
    }
}
