package lib.dialogs.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A dialog holding one input field.
 */
public class InputDialog extends Dialog {

    /**
     * What shows the dialog; ThemeUtils takes its input method service from it.
     */
    public interface DialogHost {
        Context getContext();
    }

    private final FrameLayout view;
    private final EditText inputField;

    public InputDialog(Context context) {
        super(context);
        view = new FrameLayout(context);
        inputField = new EditText(context);
        view.addView(inputField);
        setContentView(view);
    }

    public EditText getInputField() {
        return inputField;
    }

    public FrameLayout getView() {
        return view;
    }
}
