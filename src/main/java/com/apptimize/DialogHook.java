package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;

/** Hook handler: a dialog is shown; the installer's listeners are told, with its window's root view. */
class DialogHook implements MethodInvoker {
    private final DialogHookInstaller installer;

    DialogHook(DialogHookInstaller installer) {
        this.installer = installer;
    }

    @Override
    public Object invoke(Method method, Object target, Object param) {
        View root = target instanceof Dialog ? ((Dialog) target).getWindow() == null ? null : ((Dialog) target).getWindow().getDecorView() : null;
        installer.notifyListeners(root, true);
        return null;
    }
}
