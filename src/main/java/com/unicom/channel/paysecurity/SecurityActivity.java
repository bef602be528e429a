/*
 * Forwards lifecycle, key, touch, back and result callbacks to an inner object loaded by id
 * through SubUtils, passing itself as the Context. Forwarding happens only while PayAPI reports
 * initialised and the inner object exists. For the boolean callbacks, a TRUE result means handled
 * and skips the superclass; null or false falls through. If the SDK is not ready at creation,
 * onCreate starts initialisation and polls on a Timer before loading.
 */
package com.unicom.channel.paysecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unicom.channel.PayAPI;

import java.util.Timer;
import java.util.TimerTask;

public class SecurityActivity extends Activity
{
  /**
   * Intent extra with the inner activity id; onCreate uses 0 when it is absent.
   */
  private static final String DATA_ACTIVITYID = "activity_id";
  /**
   * Null until loaded; while it is null, callLocalMethod returns null, so forwarding does nothing
   * and the superclass behaviour runs.
   */
  private Object mLocalActivity;
  private SubUtils mSubUtils = new SubUtils();

  public Object loadLocalActivity(Activity activity, int activity_id)
  {
    // Asks SubUtils to call its inner loadLocalActivity with this activity and the id.
    return this.mSubUtils.callInnerMethod("loadLocalActivity", new Class[] { Activity.class, Integer.TYPE }, new Object[] { activity, Integer.valueOf(activity_id) });
  }

  private Object callLocalMethod(String methodname, Class<?>[] parameters, Object[] datas)
  {
    if (this.mLocalActivity == null) return null;
    return this.mSubUtils.callInnerMethod(this.mLocalActivity, methodname, parameters, datas);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (PayAPI.getInstances().isInit()) {
      Boolean result = (Boolean)callLocalMethod("onActivityResult", new Class[] { Context.class, Integer.TYPE, Integer.TYPE, Intent.class }, new Object[] { this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data });
      // Only an explicit TRUE from the inner object stops the default result handling.
      if ((result != null) && (result.booleanValue() == true)) return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    if (PayAPI.getInstances().isInit()) {
      Boolean result = (Boolean)callLocalMethod("onBackPressed", new Class[] { Context.class }, new Object[] { this });
      if ((result != null) && (result.booleanValue() == true)) return;
    }
    super.onBackPressed();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (PayAPI.getInstances().isInit() == false)
    {
      // Completion is detected only by polling isInit from the timer below.
      PayAPI.getInstances().initSDK(this);
      final Timer timer = new Timer();
      // Polls up to 10 times for the SDK to finish initializing before loading the inner activity;
      // the timer and its thread end with the polling
      timer.schedule(new TimerTask()
      {
        // Counts ticks: the first runs at 200 ms and then every 200 ms, so ticks 1 to 10 may load
        // and the eleventh, about 2.2 s after onCreate, closes the activity.
        private int total = 0;

        public void run()
        {
          ++this.total;
          if (this.total <= 10)
          {
            if (!PayAPI.getInstances().isInit()) return;
            // Loaded and created on the UI thread, as in onCreate when the SDK is already initialised.
            SecurityActivity.this.runOnUiThread(new Runnable()
            {
              public void run()
              {
                int id = SecurityActivity.this.getIntent().getIntExtra(SecurityActivity.DATA_ACTIVITYID, 0);
                SecurityActivity.this.mLocalActivity = SecurityActivity.this.loadLocalActivity(SecurityActivity.this, id);
                if (SecurityActivity.this.mLocalActivity == null) {
                  // This cancel belongs to the enclosing TimerTask.
                  cancel();
                  SecurityActivity.this.finish();
                  return;
                }
                // On this delayed path the inner onCreate gets a null bundle, unlike the direct
                // path below.
                SecurityActivity.this.callLocalMethod("onCreate", new Class[] { Context.class, Bundle.class }, new Object[] { SecurityActivity.this, null });
              }
            });
          }
          else
          {
            // The SDK never got ready: the screen closes rather than stay blank.
            SecurityActivity.this.finish();
          }
          // Reached only on the tick that saw initialisation finish or on the give-up tick;
          // earlier ticks returned above, keeping the timer running.
          timer.cancel();
        }
      }
      , 200, 200);
    }
    else
    {
      int id = getIntent().getIntExtra(DATA_ACTIVITYID, 0);
      this.mLocalActivity = loadLocalActivity(this, id);
      if (this.mLocalActivity == null) {
        finish();
        return;
      }
      // The direct path passes the real savedInstanceState.
      callLocalMethod("onCreate", new Class[] { Context.class, Bundle.class }, new Object[] { this, savedInstanceState });
    }
  }

  public void onDestroy()
  {
    if (PayAPI.getInstances().isInit()) {
      // Teardown callbacks (onDestroy, onPause, onStop) reach the inner object before the
      // superclass, while onStart and onResume reach it after.
      callLocalMethod("onDestroy", new Class[] { Context.class }, new Object[] { this });
    }
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (PayAPI.getInstances().isInit()) {
      Boolean result = (Boolean)callLocalMethod("onKeyDown", new Class[] { Context.class, Integer.TYPE, KeyEvent.class }, new Object[] { this, Integer.valueOf(keyCode), event });
      if ((result != null) && (result.booleanValue() == true)) return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyLongPress(int keyCode, KeyEvent event)
  {
    if (PayAPI.getInstances().isInit()) {
      Boolean result = (Boolean)callLocalMethod("onKeyLongPress", new Class[] { Context.class, Integer.TYPE, KeyEvent.class }, new Object[] { this, Integer.valueOf(keyCode), event });
      if ((result != null) && (result.booleanValue() == true)) return true;
    }
    return super.onKeyLongPress(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (PayAPI.getInstances().isInit()) {
      Boolean result = (Boolean)callLocalMethod("onKeyUp", new Class[] { Context.class, Integer.TYPE, KeyEvent.class }, new Object[] { this, Integer.valueOf(keyCode), event });
      if ((result != null) && (result.booleanValue() == true)) return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  public void onPause()
  {
    if (PayAPI.getInstances().isInit()) {
      callLocalMethod("onPause", new Class[] { Context.class }, new Object[] { this });
    }
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
    if (PayAPI.getInstances().isInit())
      callLocalMethod("onResume", new Class[] { Context.class }, new Object[] { this });
  }

  public void onStart()
  {
    super.onStart();
    if (PayAPI.getInstances().isInit()) {
      callLocalMethod("onStart", new Class[] { Context.class }, new Object[] { this });
    }
  }

  public void onStop()
  {
    if (PayAPI.getInstances().isInit()) {
      callLocalMethod("onStop", new Class[] { Context.class }, new Object[] { this });
    }
    super.onStop();
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (PayAPI.getInstances().isInit()) {
      // A TRUE result consumes the touch; otherwise the superclass decides.
      Boolean result = (Boolean)callLocalMethod("onTouchEvent", new Class[] { Context.class, MotionEvent.class }, new Object[] { this, event });
      if ((result != null) && (result.booleanValue() == true)) return true;
    }
    return super.onTouchEvent(event);
  }
}
