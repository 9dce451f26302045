/*
 * Hosts a Controller passed in serialized form through the launch intent and forwards activity
 * lifecycle and input callbacks to it. start packs the controller and an optional Messenger into
 * extras and launches in a new task. onCreate deserializes the controller, hands it the messenger
 * if present, then calls controller.onCreate; later callbacks reach that deserialized copy, not
 * the caller's object. An intent with the "exit" extra finishes at once and leaves controller
 * null, which onDestroy, onNewIntent and onUserLeaveHint check for.
 */
package app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.Serializable;

public class ControllerActivity extends Activity {

    private Controller controller;

    /**
     * Must be Serializable because it travels as an intent extra; everything it references must
     * serialize too, and each launch works on its own copy.
     */
    public interface Controller extends Serializable {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onDestroy(Activity activity);

        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onPause(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        void onResume(Activity activity);

        void onStop(Activity activity);

        void onUserLeaveHint(Activity activity);

        void onBackPressed(Activity activity);

        void onRestart(Activity activity);

        /**
         * Called before onCreate when the launch intent carried a Messenger, giving the controller
         * a channel back to the starter.
         */
        void setMessenger(Messenger messenger);
    }

    public static void start(Context context, Controller controller, Messenger messenger) {
        Intent intent = new Intent(context, ControllerActivity.class).putExtra("controller", controller);
        intent.putExtra("messenger", messenger);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as a
        // Service or the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        controller.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the controller decides whether the activity
        // closes, for example by calling finish.
        controller.onBackPressed(this);
    }

    /**
     * Only delegates to the framework; this runs only for changes the manifest declares in
     * configChanges, otherwise the activity is recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An "exit" intent only closes the activity without touching a controller
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }

        // Precondition: the intent carries a "controller" extra, as start provides.
        controller = (Controller) getIntent().getSerializableExtra("controller");
        Messenger messenger = getIntent().getParcelableExtra("messenger");
        if(messenger != null)
            controller.setMessenger(messenger);

        controller.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // controller is null when onCreate took the exit path, so the check is needed here.
        if (controller != null)
            controller.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Guarded for the same reason: an exit intent leaves controller unset.
        if (controller != null)
            controller.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        controller.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        controller.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        controller.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        controller.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        controller.onStop(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (controller != null)
            controller.onUserLeaveHint(this);
    }
}
