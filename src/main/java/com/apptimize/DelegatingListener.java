/*
 * Passes participation notices and logged events, unchanged, to the command channel given at
 * construction. It keeps no state of its own apart from that channel.
 */
package com.apptimize;

import java.util.Map;

class DelegatingListener implements EventLogger {

    final CommandChannel channel;

    DelegatingListener(CommandChannel channel) {

        this.channel = channel;
    }

    @Override
    public void onParticipation(long participantId) {

        channel.sendParticipation(participantId);
    }

    @Override
    public void logEvent(String event, EventType type, Map<String, Object> params) {

        channel.sendEvent(event, type, params);
    }
}
