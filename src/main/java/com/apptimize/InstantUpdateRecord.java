package com.apptimize;

import java.util.List;

/** An instant update or declared winner of the applied config, and what it applies to. */
public interface InstantUpdateRecord {
    /** Each a KeyedSetting or a TestTarget. */
    List<Object> getTargets();

    Boolean isWinner();

    Boolean isInstantUpdate();

    String getName();

    String getWinnerVariantName();

    String getInstantUpdateName();

    Long getTestId();

    Long getVariantId();
}
