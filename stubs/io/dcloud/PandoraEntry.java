/*
 * Stand-in for the hosting uni-app (DCloud) runtime's entry screen. The real host shows its web
 * app here; this plain screen only names itself, so that the app's "back to host" paths land
 * somewhere that can be seen.
 */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PandoraEntry extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("uni-app host entry (stand-in)");
        setContentView(text);
    }
}
