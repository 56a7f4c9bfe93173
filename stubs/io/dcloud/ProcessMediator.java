/*
 * Stand-in for the hosting uni-app (DCloud) runtime's ProcessMediator, which hands results to the
 * host's main process. Here there is no other process: the result is only logged.
 */
package io.dcloud;

import android.content.Intent;
import android.util.Log;

public class ProcessMediator {

    public static void setResult(Intent intent) {
        Log.i("ProcessMediator", "result " + intent.getExtras());
    }
}
