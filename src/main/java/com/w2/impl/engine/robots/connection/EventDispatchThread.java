/*
 * Delivers robot events on a dedicated looper thread, one message at a time. Each RobotEvent found
 * in msg.obj is routed by its type to one of three EventBus instances, and any other obj is
 * dropped.
 */
package com.w2.impl.engine.robots.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.events.connection.RobotConnectionEvent;
import com.w2.impl.engine.events.btle.BaseCharacteristicEvent;
import com.w2.impl.engine.events.btle.BaseDescriptorEvent;
import com.w2.impl.engine.events.filetransfer.FileTransferEvent;

import de.greenrobot.event.EventBus;

public class EventDispatchThread extends HandlerThread {
    private static final String threadTag = EventDispatchThread.class.getSimpleName();
    private final EventBus connectionBus;
    private final EventBus generalBus;
    private final EventBus btleBus;
    private final Handler handler;

    public EventDispatchThread(final EventBus connectionBus, final EventBus generalBus, final EventBus btleBus) {
        super(threadTag);
        this.connectionBus = connectionBus;
        this.generalBus = generalBus;
        this.btleBus = btleBus;

        // Started before getLooper(), which waits for the looper to be ready.
        start();

        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof RobotEvent) {
                    final RobotEvent event = (RobotEvent) msg.obj;

                    // Order matters: a connection event goes to connectionBus even if it also
                    // matches a later type. File-transfer, characteristic and descriptor events
                    // all go to btleBus, and the rest go to generalBus.
                    if (event instanceof RobotConnectionEvent) {
                        connectionBus.post(event);
                    } else if (event instanceof FileTransferEvent) {
                        btleBus.post(event);
                    } else if (event instanceof BaseCharacteristicEvent) {
                        btleBus.post(event);
                    } else if (event instanceof BaseDescriptorEvent) {
                        btleBus.post(event);
                    } else {
                        generalBus.post(event);
                    }
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }
}
