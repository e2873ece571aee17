/*
 * Represents one scanned robot. Its name comes from the registry, connection state and writes go
 * through its own RobotConnection, and commands are written by a CommandWriter over that
 * connection. Command set sequences are played by a Timer per sequence: each frame is sent at its
 * start time, and the sequence is cleared after its duration. Incoming sensor packets are paired,
 * deserialized to JSON, kept in a limited history and posted on the robot's own event bus,
 * together with any gesture whose handler alerts. Sequence fields are guarded by this object's
 * lock, and the gesture list may change while an update iterates it.
 */
package com.w2.impl.engine.robots;

import android.content.Context;

import com.w2.api.engine.constants.RobotType;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.RobotSensorSetUpdated;
import com.w2.api.engine.events.gesture.GestureEvent;
import com.w2.api.engine.operators.CommandSetSequence;
import com.w2.api.engine.operators.CommandSetSequenceFrameFixed;
import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.api.engine.operators.RobotSensorHistory;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionState;
import com.w2.impl.engine.component.commands.PowerCommand;
import com.w2.impl.engine.constants.RobotCommandIds;
import com.w2.impl.engine.constants.RobotData;
import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.engine.events.btle.CharacteristicValueEvent;
import com.w2.impl.engine.operators.LimitedSensorHistory;
import com.w2.impl.engine.operators.RobotSensorSnapshot;
import com.w2.impl.engine.robots.connection.ByteArrayPacketWriter;
import com.w2.impl.engine.robots.connection.CommandMessage;
import com.w2.logging.LoggingHelper;
import com.w2.utils.Clock;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A robot found by a scan. Its id is the address hash, which is also its native handle.
 */
public class RobotImpl extends Robot {
    private static final String TAG = RobotImpl.class.getSimpleName();

    private final int robotId;
    private final RobotRegistry registry;
    private final RobotConnection connection;
    private final CommandWriter commandWriter;
    /**
     * Each completed sensor pair adds one state here, and gesture handlers and
     * RobotSensorSetUpdated read it.
     */
    private final LimitedSensorHistory history = new LimitedSensorHistory();
    /**
     * Copy-on-write, so subscribe and unsubscribe from other threads do not disturb the loop in
     * onEvent, which iterates a snapshot.
     */
    private final List<GestureEvent> gestures = new CopyOnWriteArrayList<>();

    /**
     * Holds the first half of a sensor pair until its second half arrives. It is cleared after
     * use, and a newer SENSOR_1_PACKET overwrites an unpaired one.
     */
    private byte[] sensor1Packet;
    private CommandSetSequence sequence;
    /**
     * A new Timer, and so a new thread, is made for each started sequence and cancelled when it
     * ends or is replaced.
     */
    private Timer sequenceTimer;

    public RobotImpl(int robotId, RobotRegistry registry) {
        this.robotId = robotId;
        this.registry = registry;
        this.connection = new RobotConnection(robotId, registry);
        this.commandWriter = new CommandWriter(connection, new Clock());
        connection.register(this);
    }

    @Override
    public void connect(Context appContext) {
        connection.connect(appContext);
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public int getRobotId() {
        return robotId;
    }

    @Override
    public String getName() {
        // Needs a registry entry for this id; RobotManagerImpl stores the entry before it creates
        // the robot, so one exists for robots it makes.
        return registry.getRobotEntry(robotId).getName();
    }

    public String getRobotName() {
        return getName();
    }

    @Override
    public String getFirmwareVersion() {
        return RobotControl.getFirmwareVersion(robotId);
    }

    public RobotData getRobotData() {
        return RobotControl.getRobotType(robotId);
    }

    @Override
    public RobotType getRobotType() {
        // Normal and DFU variants of a model map to the same public type; any other value gives
        // UNKNOWN.
        switch (getRobotData()) {
            case DASH:
            case DASH_DFU:
                return RobotType.DASH;
            case DOT:
            case DOT_DFU:
                return RobotType.DOT;
            default:
                return RobotType.UNKNOWN;
        }
    }

    /** Asks the robot itself to restart its application, which ends the connection. */
    @Override
    public void reboot() {
        sendCommandSet(new RobotCommandSet(RobotCommandIds.POWER, new PowerCommand(PowerCommand.PowerMode.REBOOT_APP)));
    }

    @Override
    public void resetState() {
        connection.reset();
    }

    @Override
    public RobotConnectionState getState() {
        return connection.getConnectionState();
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public boolean isSameRobot(Robot otherRobot) {
        // Robots are the same when their ids match, even if they are different objects.
        return otherRobot != null && otherRobot.getRobotId() == robotId;
    }

    /** A robot that has not been set up yet advertises no personality colour. */
    @Override
    public boolean isUnconfigured() {
        return RobotControl.getRobotPersonalityColorId(robotId) == 0;
    }

    @Override
    public RobotSensorHistory getHistory() {
        return history;
    }

    @Override
    public void sendCommandSet(RobotCommandSet robotCommandSet) {
        commandWriter.writeCommand(robotId, robotCommandSet, CommandMessage.WriteType.DEFAULT);
    }

    @Override
    public synchronized void cancelCommandSetSequence() {
        if (sequenceTimer != null) {
            sequenceTimer.cancel();
            sequenceTimer = null;
        }
        sequence = null;
    }

    @Override
    public synchronized CommandSetSequence getCommandSetSequence() {
        return sequence;
    }

    /** Sends each frame's command set at its start second; the sequence ends after its last frame. */
    @Override
    public synchronized void startCommandSetSequence(final CommandSetSequence commandSetSequence) {
        // Cancelling first stops any running sequence, so only one sequence's frames are sent at a
        // time.
        cancelCommandSetSequence();
        sequence = commandSetSequence;
        sequenceTimer = new Timer("CommandSetSequence");

        for (final CommandSetSequenceFrameFixed frame : commandSetSequence.getFrames()) {
            sequenceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendCommandSet(frame.getFrame().getCommandSet());
                }
            }, (long) (frame.getStartSecond() * 1000));
        }
        // Runs at the sequence's duration to clear it; if a frame starts later than that, the
        // timer may be cancelled before that frame is sent.
        sequenceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                finishSequence(commandSetSequence);
            }
        }, commandSetSequence.getDurationMillis());
    }

    private synchronized void finishSequence(CommandSetSequence finished) {
        // A finish task from a replaced sequence may already be running when the timer is
        // cancelled; the identity check keeps it from cancelling the newer sequence.
        if (sequence == finished) {
            cancelCommandSetSequence();
        }
    }

    @Override
    public void subscribeEvent(GestureEvent gestureEvent) {
        gestures.add(gestureEvent);
    }

    @Override
    public void unsubscribeEvent(GestureEvent gestureEvent) {
        gestures.remove(gestureEvent);
    }

    public RobotConnection getConnection() {
        return connection;
    }

    /** Asks the connection to disconnect from the robot. */
    public void requestGattDisconnect() {
        connection.disconnect();
    }

    public void setLedCommand(byte[] ledCommand) {
        connection.writeCommand(CharacteristicType.COMMAND_CONTROL, new ByteArrayPacketWriter(ledCommand), CommandMessage.WriteType.DEFAULT);
    }

    /**
     * Sensor notifications come in pairs: a SENSOR_1_PACKET, then a SENSOR_2_PACKET. A pair is
     * joined into one sensor set, added to the history and posted, then each subscribed gesture
     * is asked whether it alerts.
     */
    public void onEvent(CharacteristicValueEvent event) {
        if (event.getCharacteristicType() == CharacteristicType.SENSOR_1_PACKET) {
            sensor1Packet = event.getData();
        } else if (event.getCharacteristicType() == CharacteristicType.SENSOR_2_PACKET && sensor1Packet != null) {
            String json = RobotControl.deserialize(robotId, new byte[][]{sensor1Packet, event.getData()});
            // Cleared before parsing, so a failed pair does not leave a stale first half for the
            // next one.
            sensor1Packet = null;
            try {
                history.addState(RobotSensorSnapshot.fromJson(new JSONObject(json)));
            } catch (JSONException e) {
                LoggingHelper.e(e, TAG, "Unreadable sensor data: %s", json);
                // Unreadable data is logged, and nothing is posted and no gesture is checked for
                // this pair.
                return;
            }

            EventBus robotBus = EventBusFactory.getRobotEventBus(robotId);
            robotBus.post(new RobotSensorSetUpdated(this, history.getCurrentState()));
            for (GestureEvent gesture : gestures) {
                // Each handler sees the history with the new state already added.
                if (gesture.getShouldAlertHandler().shouldAlert(gesture, history)) {
                    robotBus.post(gesture);
                }
            }
        }
    }
}
