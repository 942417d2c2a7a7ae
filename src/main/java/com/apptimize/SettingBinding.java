package com.apptimize;

/** A setting registered with SettingsStore, with the parser of its stored form. */
class SettingBinding<T> {
    StringParser<T> parser;
    Setting<T> setting;
}
