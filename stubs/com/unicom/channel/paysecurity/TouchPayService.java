// Stand-in for the Unicom pay SDK's service. PayAPI only checks that it is declared in the manifest;
// the SDK code that would bind to it does not exist here.
package com.unicom.channel.paysecurity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TouchPayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
