/*
 * Base RelativeLayout that tracks its own window attachment in a flag and notifies one optional
 * listener on each attach and detach. The lifecycle hooks and isAttachedToWindow are final, so
 * subclasses cannot bypass the flag, and subclasses must supply showAdChoices. Each setter
 * replaces any earlier listener, and passing null stops notifications.
 */
package app.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AttachAwareLayout extends RelativeLayout {

    private boolean attached = false;
    private OnAttachListener attachListener;
    private OnDetachListener detachListener;

   abstract public void showAdChoices(int position);

    /**
     * A constructor
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public AttachAwareLayout(Context context) {
        super(context);
    }

    @Override
    final public boolean isAttachedToWindow() {
        // Reports this class's flag rather than the framework's own state, so it is true only
        // between this instance's onAttachedToWindow and onDetachedFromWindow.
        return attached;
    }


    /**
     * (non-Javadoc)
     *
     * @see android.view.View@onAttachedToWindow()
     */
    @Override
    final protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before the listener runs, so a listener calling isAttachedToWindow
        // already sees true.
        attached = true;
        if (attachListener != null)
            attachListener.onAttached();
    }


    /**
     * (non-Javadoc)
     *
     * @see android.view.View@onDetachedFromWindow()
     */
    @Override
    final protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before notifying, so the detach listener already sees false.
        attached = false;
        if (detachListener != null)
            detachListener.onDetached();
    }


    public interface OnAttachListener {
        void onAttached();
    }


    public void setOnAttachListener(OnAttachListener listener) {
        attachListener = listener;
    }


    public interface OnDetachListener {
        void onDetached();
    }

    public void setOnDetachListener(OnDetachListener listener) {
        detachListener = listener;
    }
}
