package com.apptimize;

import java.util.List;

// Converter between a JSON container and the drawable values it holds.
public interface ValueAdapter<T> extends Converter<T, List<DrawableValue>> {
}
