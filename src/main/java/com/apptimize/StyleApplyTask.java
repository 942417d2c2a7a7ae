package com.apptimize;

import java.util.List;

class StyleApplyTask extends ApptimizeTask {
    final Integer styleVersion;
    final List styles;
    final ViewManager viewManager;

    StyleApplyTask(final ViewManager viewManager, final Integer styleVersion, final List styles) {
        this.viewManager = viewManager;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        viewManager.handler.submit(new StyleApplyAction(this));
    }

}
