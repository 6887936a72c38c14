/*
 * Launch screen that opens MainActivity and closes itself.
 */
package cn.draririx.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/// 启动页：打开主页面后关闭
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main page does not
        // return to it.
        finish();
    }
}
