/*
 * Tests the account action activity that answers a waiting AccountAuthenticatorResponse. Each test
 * builds an intent with an action type and a response whose callbacks record "name/type/token" on
 * a result or "code message" on an error. It then sets up the activity and idles the main looper.
 * Action 0 logs in, with a dialog asking for a name when nobody is signed in, action 1 opens a
 * register dialog, and any other action is canceled. Each test checks the recorded answers and
 * that the activity finishes.
 */
package com.evlerio.reader.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import miuipub.accounts.ExtraAccountManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiCloudAccountActionActivityTest {
    /** What the waiting caller was told. */
    private final List<String> answers = new ArrayList<>();
    /**
     * Kept so a test can drive the later lifecycle steps (pause, stop, destroy) of the activity
     * last requested.
     */
    private ActivityController<MiCloudAccountActionActivity> controller;

    private Activity request(int action) {
        IAccountAuthenticatorResponse.Stub caller = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                // A missing extra prints as "null", as the expected answers show for the token.
                answers.add(value.getString("authAccount") + "/" + value.getString("accountType") + "/" + value.getString("authtoken"));
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                answers.add(errorCode + " " + errorMessage);
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiCloudAccountActionActivity.class)
                .putExtra("account_action_type", action)
                .putExtra("accountAuthenticatorResponse", new AccountAuthenticatorResponse(caller));
        controller = Robolectric.buildActivity(MiCloudAccountActionActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Depth-first search that returns the first view of the given type, the view itself included,
     * or null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logInAnswersWithTheSignedInAccount() {
        // With an account already on the device, no dialog is needed and the answer comes straight
        // away with that account's name.
        ExtraAccountManager.addXiaomiAccount(RuntimeEnvironment.getApplication(), "reader");

        Activity activity = request(0);

        assertEquals(List.of("reader/com.xiaomi/null"), answers);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInWithNobodySignedInAsksForANameInTheDialog() {
        Activity activity = request(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        find(content, EditText.class).setText("reader");
        // The first Button found in the dialog's tree acts as the confirm button; clicking it must
        // add the account, answer the caller and finish.
        find(content, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("reader/com.xiaomi/null"), answers);
        assertEquals("reader", ExtraAccountManager.getXiaomiAccount(activity).name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheRegisterDialogCancelsTheRequest() {
        Activity activity = request(1);
        // Dismissing the register dialog finishes the activity, but the cancel answer (error 4) is
        // checked only after destroy, once the lifecycle has ended.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        assertEquals(List.of("4 canceled"), answers);
    }

    @Test
    public void anUnknownActionIsCanceledAndAnsweredOnlyOnce() {
        Activity activity = request(7);
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Exactly one answer after destroy: the cancel given for the unknown action must not be
        // sent again when the activity is destroyed.
        assertEquals(List.of("4 canceled"), answers);
    }
}
