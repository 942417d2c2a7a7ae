/*
 * DeveloperModeProvider that asks DeviceEnvironment whether this is a developer build, while the
 * might-be-developer-mode answer is fixed at construction.
 */
package com.apptimize;

final class DeveloperModeCheck implements DeveloperModeProvider {
    final boolean mightBeDeveloperMode;

    DeveloperModeCheck(boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }

    @Override
    public boolean isDeveloperBuild() {
        return DeviceEnvironment.isDeveloperBuild();
    }

    @Override
    public boolean mightBeDeveloperMode() {
        return mightBeDeveloperMode;
    }
}
