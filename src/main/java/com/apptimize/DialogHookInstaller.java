/*
 * Installs runtime hooks on PopupWindow and Dialog methods, handing each hook object this
 * installer so it can reach the registered DialogListener objects through notifyListeners. The
 * constructor installs the popup hooks first, then the dialog hooks. The names of the hooked
 * methods and the failure messages come from the strings table. notifyListeners reads the listener
 * list on every call, so listeners added after construction are included.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class DialogHookInstaller
{
    private final static String TAG = DialogHookInstaller.class.getSimpleName();

    private static final String[] strings;
    private AppContext context;

    /**
     * Listeners are called in the order they were added and are never removed.
     */
    List<DialogListener> listeners = new ArrayList();

    static {
        // Indices 1 to 4 hold method names; 5 and 0 hold the log messages used when the popup or
        // dialog hooks fail.
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        // The mask cycles through five fixed values by i % 5; for example, index 7 uses the case 2
        // mask. The result is interned, so equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public DialogHookInstaller(ActivityTaskQueue taskQueue, AppContext context) {
        this.context = context;
        hookPopupWindow();
        hookDialog();
    }

    public void addListener(DialogListener listener) {
        this.listeners.add(listener);
    }

    // Tells the listeners that a dialog's or popup's root view was shown, or went away; nothing when it has none.
    void notifyListeners(View root, boolean shown) {
        if (root == null) {
            return;
        }
        for (DialogListener listener : listeners) {
            if (shown) {
                listener.onShown(root);
            } else {
                listener.onDismissed(root);
            }
        }
    }

    /**
     * Does nothing unless the runtime is initialized. It hooks the strings[3] method, which takes
     * WindowManager.LayoutParams, and then the no-argument strings[4] method. If a lookup fails,
     * the error is recorded as METHOD_HOOK_FAILED and logged with strings[5], any remaining hook
     * is not attempted, and construction continues. ApptimizeRuntime.shutdown() runs after either
     * outcome.
     */
    private void hookPopupWindow() { if (!ApptimizeRuntime.isInitialized())
            return;
        try
        {
            ApptimizeRuntime.hookMethod(PopupWindow.class.getDeclaredMethod(strings[3], new Class[] { WindowManager.LayoutParams.class }), new PopupWindowParamsHook(this));
            ApptimizeRuntime.hookMethod(PopupWindow.class.getDeclaredMethod(strings[4], new Class[0]), new PopupWindowHook(this));
        }
        catch (NoSuchMethodException e) {
            this.context.getErrorReporter().recordError(ErrorCode.METHOD_HOOK_FAILED, e);
            Logger.errorWithThrowable(TAG, strings[5], e);
        } finally {
            ApptimizeRuntime.shutdown(); }
    }

    /**
     * Works the same way for Dialog: it hooks the no-argument strings[2] method and then
     * strings[1]. A failed lookup skips the remaining hook, records METHOD_HOOK_FAILED and logs
     * strings[0], and ApptimizeRuntime.shutdown() runs in every case.
     */
    private void hookDialog()
    {
        if (ApptimizeRuntime.isInitialized())
            try {
                ApptimizeRuntime.hookMethod(Dialog.class.getDeclaredMethod(strings[2], new Class[0]), new DialogHook(this));
                ApptimizeRuntime.hookMethod(Dialog.class.getDeclaredMethod(strings[1], new Class[0]), new DialogAltHook(this));
            }
            catch (NoSuchMethodException e) {
                this.context.getErrorReporter().recordError(ErrorCode.METHOD_HOOK_FAILED, e);
                Logger.errorWithThrowable(TAG, strings[0], e);
            } finally {
                ApptimizeRuntime.shutdown();
            }
    }
}
