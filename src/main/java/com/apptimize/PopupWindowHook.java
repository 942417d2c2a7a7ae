package com.apptimize;

import android.widget.PopupWindow;
import android.view.View;

import java.lang.reflect.Method;

/** Hook handler: a popup window goes away; the installer's listeners are told, with its window's root view. */
class PopupWindowHook implements MethodInvoker {
    private final DialogHookInstaller installer;

    PopupWindowHook(DialogHookInstaller installer) {
        this.installer = installer;
    }

    @Override
    public Object invoke(Method method, Object target, Object param) {
        View root = target instanceof PopupWindow ? ((PopupWindow) target).getContentView() == null ? null : ((PopupWindow) target).getContentView().getRootView() : null;
        installer.notifyListeners(root, false);
        return null;
    }
}
