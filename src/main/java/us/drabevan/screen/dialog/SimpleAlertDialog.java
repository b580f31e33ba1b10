/*
 * Builds a configurable alert with a title, a message and up to two buttons. create() returns a
 * non-cancelable instance holding a Context, and the setters fill fields and return this for
 * chaining. onCreateDialog reads those fields to build the view, so they must be set before the
 * dialog is shown. A zero resource id leaves a button hidden. showSafely posts the show call to
 * the main thread and logs the IllegalStateException that show throws once the fragment manager
 * has saved its state.
 */
package us.drabevan.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import unnamed.CancelClickListener;
import unnamed.ErrorReporter;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;

public class SimpleAlertDialog extends DialogFragment {
    public String message;
    public Runnable okAction;
    public Runnable cancelAction;
    public String title;
    /**
     * String resource ids for the button labels; 0 means the button is hidden.
     */
    public int okTextRes;
    public int cancelTextRes;
    /**
     * Supplies the Context used to build the Dialog and inflate its layout, in place of the
     * fragment's own.
     */
    public Context context;

    public void showSafely(final FragmentManager manager, final String tag) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    show(manager, tag);
                } catch (IllegalStateException e) {
                    ScreenRecorderHelper.logException(e);
                }
            }
        });
    }

    public static SimpleAlertDialog create(Context context) {
        SimpleAlertDialog dialog = new SimpleAlertDialog();
        // Not cancelable, so back presses and outside touches do not close the dialog.
        dialog.setCancelable(false);

        return dialog.setContext(context);
    }

    public SimpleAlertDialog setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            super.onCreateDialog(savedInstanceState);
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().logException(throwable);
        }

        if (context == null) {
            return null;
        }

        // Declared outside the try so that, if a later step throws, the partly configured dialog
        // is still returned after the error is logged.
        Dialog dialog = null;
        try {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.simple_dialog, null);

            TextView textView = view.findViewById(R.id.simple_dialog_title);
            if (textView != null) {
                // A null title hides the title view instead of leaving an empty line.
                if (title != null) {
                    textView.setText(title);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            textView = view.findViewById(R.id.simple_dialog_message);
            if (textView != null) {
                textView.setText(message);
            }
            configureOkButton(view);
            final Button button = view.findViewById(R.id.simple_dialog_button_cancel);
            if (button != null) {
                // The cancel button appears only when setCancelButton gave a nonzero label. Its
                // click handling is delegated to CancelClickListener with this fragment.
                if (cancelTextRes != 0) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(cancelTextRes);
                    button.setOnClickListener(new CancelClickListener(this));
                } else {
                    button.setVisibility(View.GONE);
                }
            }

            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_white);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().logException(throwable);
        }
        return dialog;
    }

    public SimpleAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Changes only the label; any action set earlier through setOkButton remains.
     */
    public SimpleAlertDialog setOkButtonText(int resId) {
        this.okTextRes = resId;
        return this;
    }

    public SimpleAlertDialog setCancelButton(int resId, Runnable action) {
        this.cancelTextRes = resId;
        this.cancelAction = action;
        return this;
    }

    public SimpleAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SimpleAlertDialog setOkButton(int resId, Runnable action) {
        this.okAction = action;
        this.okTextRes = resId;
        return this;
    }

    public final void configureOkButton(View view) {
        final Button button = view.findViewById(R.id.simple_dialog_button_ok);
        if (button != null) {
            if (okTextRes != 0) {
                button.setVisibility(View.VISIBLE);
                button.setText(okTextRes);
                // Only the system OK label gets a 20dp end margin. applyDimension multiplies by
                // the screen density, so at density 2.0 this is 40 pixels, truncated to int. The
                // cast requires the button's parent to be a LinearLayout.
                if (android.R.string.ok == okTextRes) {
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                    params.setMarginEnd((int) px);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The OK action runs before the dialog is dismissed. markStartTime is
                        // called after the dismissal attempt on every tap, even if dismiss threw.
                        if (okAction != null) {
                            okAction.run();
                        }
                        try {
                            dismiss();
                        } catch (Throwable t) {
                            ScreenRecorderHelper.logError("ursdebug", t);
                        }
                        ScreenRecorderHelper.markStartTime();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
}
