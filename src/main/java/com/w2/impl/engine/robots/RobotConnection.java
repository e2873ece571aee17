/*
 * Drives one robot's Bluetooth LE link through a stateless4j state machine and relays GATT
 * callbacks as robot events. connect() moves Idle to Connecting, which opens a GATT client with
 * this object as its callback. The connected callback then walks through clearing the service
 * cache, requesting discovery with timed retries, and matching discovered characteristics against
 * those the robot's type needs, ending in Connected or Failed. Writes, notification enables and
 * disconnect requests queue on a BluetoothQueueWorker's handler, while connection and GATT events
 * are posted as Messages to an EventDispatchThread's handler, which also runs the delays. The
 * current BluetoothGatt, the worker, lastException and the two characteristic maps are shared
 * between state actions and callbacks, and cleanupAction resets most of them.
 */
package com.w2.impl.engine.robots;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.w2.api.engine.errorhandling.APIException;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.events.connection.RobotConnected;
import com.w2.api.engine.events.connection.RobotConnectionFailed;
import com.w2.api.engine.events.connection.RobotDisconnected;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionException;
import com.w2.api.engine.robots.connection.RobotConnectionState;
import com.w2.impl.engine.constants.RobotData;
import com.w2.impl.engine.events.RobotEventBuses;
import com.w2.impl.engine.events.btle.BaseCharacteristicEvent;
import com.w2.impl.engine.events.btle.BaseDescriptorEvent;
import com.w2.impl.engine.events.btle.CharacteristicChangedEvent;
import com.w2.impl.engine.events.btle.CharacteristicStatusEvent;
import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.engine.events.btle.CharacteristicValueEvent;
import com.w2.impl.engine.events.btle.DescriptorReadEvent;
import com.w2.impl.engine.events.btle.DescriptorWriteEvent;
import com.w2.impl.engine.robots.connection.BluetoothQueueWorker;
import com.w2.impl.engine.robots.connection.CommandMessage;
import com.w2.impl.engine.robots.connection.CommandMessageBuilder;
import com.w2.impl.engine.robots.connection.ConnectionStep;
import com.w2.impl.engine.robots.connection.DisconnectRequest;
import com.w2.impl.engine.robots.connection.EventDispatchThread;
import com.w2.impl.engine.robots.connection.PacketWriter;
import com.w2.impl.engine.robots.connection.WriteRequest;
import com.w2.logging.LoggingHelper;
import com.w2.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends BluetoothGattCallback so the instance itself is passed to connectGatt. Only
 * onConnectionStateChange compares the callback's gatt with the current one; the characteristic,
 * descriptor and discovery callbacks act on any gatt.
 */
public class RobotConnection extends BluetoothGattCallback {

    /**
     * Built once from RobotControl.getServiceIds(); a string UUID.fromString cannot parse throws
     * during class initialization. processGatt looks only in these services for characteristics.
     */
    private static final UUID[] serviceUuids;
    static {
        String[] strings = RobotControl.getServiceIds();
        serviceUuids = new UUID[strings.length];
        for (int i=0; i<strings.length; i++) {
            serviceUuids[i] = UUID.fromString(strings[i]);
        }
    }

    /**
     * Caps discoverServices calls per connection; discoveryAttempts returns to 0 only in
     * cleanupAction, so a Connect that restarts from a discovery state keeps counting.
     */
    private static final int MAX_DISCOVERY_ATTEMPTS = 5;

    /**
     * Package-visible LED command packets; onConnectedAction hands ledCommandDim to the robot on
     * each successful connection.
     */
    static final byte[] ledCommandOff = new byte[] { (byte)0xC9, 0x08, 0x08 };
    static final byte[] ledCommandDim = new byte[] { (byte)0xC9, 0x18, 0x1c };
    static final byte[] ledCommandDimmer = new byte[] { (byte)0xC9, 0x18, 0x18 };
    static final byte[] ledCommandBright = new byte[] { (byte)0xC9, 0x1e, 0x1e };

    /**
     * Triggers for the state machine. Each state lists which triggers it permits, re-enters on or
     * ignores; stateless4j rejects any trigger a state does neither with by throwing
     * IllegalStateException.
     */
    enum ConnectionEvent {
        Connect,
        ConnectionError,
        GattConnectionComplete,
        ServiceCacheCleared,
        RequestServiceDiscovery,
        DiscoveryRequested,
        ServicesDiscovered,
        MissingExpectedServices,
        AllServicesFound,
        Disconnect,
        DisconnectComplete,
        Reset,
        ResetAndConnect
    }

    private final int robotId;

    private final RobotRegistry robotRegistry;

    private final EventBus systemBus;
    private final EventBus robotBus;
    private final EventBus sharedBus;

    /**
     * discoverAction, retryDiscoveryAction, the discovery timeout, cancelDiscoveryAction and
     * processServicesAction all lock this object, so a timeout check cannot interleave with a
     * discovery step.
     */
    private final StateMachine<RobotConnectionState, ConnectionEvent> stateMachine;

    private final EventDispatchThread connectionHandlers;

    /**
     * The dispatch thread's handler; besides posted events it runs the cache-clear pause and the
     * discovery timeout, so those are ordered with the events on one thread.
     */
    private final Handler handler;

    /**
     * Assigned on the UI thread inside connectGatt and closed by cleanupAction, but never set back
     * to null, so it can refer to a closed client after cleanup.
     */
    private BluetoothGatt gatt;

    private int discoveryAttempts = 0;

    private Date connectedAt = null;
    private Date disconnectRequestedAt = null;

    /**
     * Cause reported by failedAction through RobotConnectionFailed. Each error path sets it just
     * before firing ConnectionError or MissingExpectedServices, and cleanupAction clears it.
     */
    private RobotConnectionException lastException;
    /**
     * Stored by connect() and read by connectGatt's UI-thread runnable; cleanupAction nulls it, so
     * an AUTO_CONNECT reached after RESET_CONNECTION's exit cleanup connects with a null context.
     */
    private Context context;
    /**
     * Created by connectGatt for every attempt and quit by cleanupAction; it holds the ordered
     * queue for writes, notification enables and disconnect requests.
     */
    private BluetoothQueueWorker workerThread;
    /**
     * The worker last passed to setQueueWorker, kept only so it can be unregistered from sharedBus
     * when replaced.
     */
    private BluetoothQueueWorker queueWorker;
    /**
     * Characteristics kept for this connection by type: filled by processGatt, cleared by
     * refreshServices and cleanupAction. GATT callbacks and the state actions may run on different
     * threads, so both maps are thread-safe.
     */
    private final Map<CharacteristicType, BluetoothGattCharacteristic> characteristics =
            Collections.synchronizedMap(new EnumMap<CharacteristicType, BluetoothGattCharacteristic>(CharacteristicType.class));
    /**
     * UUID-to-type table behind every GATT callback. A callback whose UUID is absent gets a null
     * type and its event is dropped by postCharacteristicEvent or postDescriptorEvent.
     */
    private final Map<UUID, CharacteristicType> characteristicsByUuid = new ConcurrentHashMap<>();

    /**
     * Runs on entry to Disconnected, at the end of failedAction and on leaving RESET_CONNECTION. A
     * failure followed by Disconnect therefore runs it twice, closing the gatt and posting
     * RobotDisconnected each time. characteristicsByUuid is left intact.
     */
    Action cleanupAction = new Action() {
        @Override
        public void doIt() {
            lastException = null;
            discoveryAttempts = 0;
            characteristics.clear();
            // Nulling the worker after quitting it makes the next connectGatt skip its release
            // branch.
            if (workerThread != null)
                workerThread.quitSafely();
            workerThread = null;
            context = null;
            BluetoothGatt gatt = getGatt();
            if (gatt != null)
                gatt.close();
            postEvent(new RobotDisconnected(getRobot(), "Robot disconnected"));
        }
    };

    /**
     * Entry action of Connecting. autoConnect false asks Android for a direct connection attempt.
     */
    Action connectAction = new Action() {
        @Override
        public void doIt() {
            connectGatt(false);
        }
    };

    // Delay the connection attempt
    Action delayedConnectAction = new Action() {
        @Override
        public void doIt() {
            try {
                // AUTO_CONNECT is entered only on DisconnectComplete, which
                // onConnectionStateChange fires. This 100 ms sleep therefore blocks the thread
                // delivering that callback.
                Thread.sleep(100l);
            } catch (InterruptedException e) {}

            connectGatt(false);
        }
    };

    // This refreshes services, and does so with a brief delay until it is complete.
    Action clearCacheAction = new Action() {
        @Override
        public void doIt() {
            // false comes back both when refresh() reports failure and after refreshServices has
            // already recorded an exception and fired ConnectionError.
            boolean cleared = refreshServices();

            if (cleared) {
                // The 500 ms pause runs on the dispatch handler's thread, and ServiceCacheCleared
                // fires only afterwards. If a Disconnect lands meanwhile, Disconnecting,
                // Disconnected and Failed all ignore the late trigger.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500l);
                        } catch (InterruptedException e) {
                            LoggingHelper.w(e, "RobotConnection", "clearServiceCache interrupted while sleeping");
                        }
                        stateMachine.fire(ConnectionEvent.ServiceCacheCleared);
                    }
                });
            } else {
                lastException = new RobotConnectionException("Failed to clear service cache before connection, refreshServices returned false.", getConnectionState(), APIException.ErrorCode.SERVICE_DISCOVERY_ERROR);
                stateMachine.fire(ConnectionEvent.ConnectionError);
            }
        }
    };
    /**
     * Counts the request before firing DiscoveryRequested, so retryDiscoveryAction and the timeout
     * always see at least 1 for this connection.
     */
    Action discoverAction = new Action() {
        @Override
        public void doIt() {
            synchronized (stateMachine) {
                getGatt().discoverServices();
                discoveryAttempts++;
                stateMachine.fire(ConnectionEvent.DiscoveryRequested);
            }
        }
    };

    /** Retry the discovery a few times with some delay. While stuck in this state, BLE events will
     *  trigger cancelling and restarting service discovery. */
    Action retryDiscoveryAction = new Action() {
        @Override
        public void doIt() {
            synchronized (stateMachine) {
                // Removing any pending timeout first keeps at most one queued when
                // AWAITING_SERVICE_DISCOVERY is entered again.
                handler.removeCallbacks(discoveryTimeoutRunnable);
                // discoverAction has already counted this request, so attempts is at least 1 and
                // the delay is 15000 ms. For example, attempts 3 gives min(45000, 15000) = 15000.
                long delay = Math.min(discoveryAttempts*15000, 15000); // min(15s * attempts, 15s)
                handler.postDelayed(discoveryTimeoutRunnable, delay);
            }
        }
    };

    /**
     * Rechecks the state because it may have moved on. Non-empty getServices() means services
     * arrived without a callback. Trace: after the fifth request attempts is 5, not below 5, so
     * the connection fails; the worst case is five requests with a 15 s wait after each.
     */
    Runnable discoveryTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (stateMachine) {
                if (getConnectionState() == ConnectionStep.AWAITING_SERVICE_DISCOVERY) {
                    BluetoothGatt gatt = getGatt();
                    List<BluetoothGattService> services = gatt.getServices();
                    if (!services.isEmpty()) {
                        stateMachine.fire(ConnectionEvent.ServicesDiscovered);
                    } else if (discoveryAttempts < MAX_DISCOVERY_ATTEMPTS) {
                        stateMachine.fire(ConnectionEvent.RequestServiceDiscovery);
                    } else {
                        String message = String.format("Failed to discover services after %d attempts", MAX_DISCOVERY_ATTEMPTS);
                        lastException = new RobotConnectionException(message, getConnectionState(), APIException.ErrorCode.SERVICE_DISCOVERY_ERROR);
                        stateMachine.fire(ConnectionEvent.ConnectionError);
                    }
                }
            }
        }
    };

    /**
     * Exit action of AWAITING_SERVICE_DISCOVERY, so no timeout fires once discovery has finished,
     * failed or been restarted.
     */
    Action cancelDiscoveryAction = new Action() {
        @Override
        public void doIt() {
            synchronized (stateMachine) {
                // Stop any attempt to timeout and retry service discovery
                handler.removeCallbacks(discoveryTimeoutRunnable);
            }

        }
    };

    /**
     * Entry action of PROCESSING_SERVICES. It maps discovered characteristics to types and then
     * fires AllServicesFound, MissingExpectedServices or ConnectionError.
     */
    Action processServicesAction = new Action() {
        // Also locks the anonymous Action instance, on top of the stateMachine lock held by its
        // caller.
        private synchronized void processGatt(BluetoothGatt gatt) {
            // The address hash selects which UUID-to-type table RobotControl returns. putAll adds
            // to characteristicsByUuid rather than replacing it; refreshServices is what clears
            // it.
            int addressHash = getRobotEntry().getAddressHash();
            Map<UUID, CharacteristicType> characteristicUuids = RobotControl.getCharacteristicUuids(addressHash);
            characteristicsByUuid.putAll(characteristicUuids);
            LoggingHelper.v("RobotConnection", "Found %d characteristics for robot type: %s", characteristicsByUuid.size(), getRobot().getRobotType().name());

            for (UUID serviceUuid : serviceUuids) {

                // Find all characteristics provided by this service
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {

                    // This first pass only logs every characteristic of the service; the second
                    // pass does the matching.
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        LoggingHelper.v("RobotConnection", "Found Service -> characteristic: %s -> %s", service.getUuid(), characteristic.getUuid());
                    }

                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        UUID characteristicUuid = characteristic.getUuid();
                        LoggingHelper.v("RobotConnection", "Checking robot characteristic: %s", characteristicUuid.toString());

                        CharacteristicType characteristicType = RobotConnection.this.characteristicsByUuid.get(characteristicUuid);
                        CharacteristicType supportedCharacteristics[] = CharacteristicType.forRobotType(((RobotImpl) RobotConnection.this.getRobot()).getRobotData());

                        // Three outcomes: unknown UUID, a known type this robot's data does not
                        // list, or a supported type that is stored.
                        if (characteristicType == null) {
                            LoggingHelper.w("RobotConnection", "Found unknown robot characteristic with UUID: %s", characteristicUuid);
                        } else if (!Arrays.asList(supportedCharacteristics).contains(characteristicType)) {
                            LoggingHelper.w("RobotConnection", "Found unsupported robot characteristic with UUID: %s - %s for robotType %s", characteristicUuid, characteristicType.toString(), getRobot().getRobotType().toString());
                        } else {
                            RobotConnection.this.characteristics.put(characteristicType, characteristic);
                            // Only the two sensor packet characteristics get notifications. The
                            // enable is queued on workerThread behind any earlier requests, so
                            // workerThread must still exist here.
                            if (characteristicType == CharacteristicType.SENSOR_1_PACKET || characteristicType == CharacteristicType.SENSOR_2_PACKET) {
                                enableNotifications(characteristic);
                            }

                        }
                    }

                } // end-if service was found
            }// end-for each serviceId in robot characteristics
        }

        @Override
        public void doIt() {
            synchronized (stateMachine) {
                BluetoothGatt gatt = RobotConnection.this.gatt;
                if (gatt == null) {
                    lastException = new RobotConnectionException("BluetoothGatt undefined while attempting to process services", getConnectionState(), APIException.ErrorCode.SERVICE_DISCOVERY_ERROR);
                    stateMachine.fire(ConnectionEvent.ConnectionError);
                } else {
                    processGatt(gatt);

                    RobotData robotData = ((RobotImpl) getRobot()).getRobotData();
                    LoggingHelper.d("RobotConnection", "Checking if all characteristics found for robotType: %s", robotData.name());
                    LoggingHelper.d("RobotConnection", "Characteristics: ");
                    for (Map.Entry<CharacteristicType, BluetoothGattCharacteristic> entry : characteristics.entrySet())
                        LoggingHelper.d("RobotConnection", "%s  ---> %s", entry.getKey().name(), entry.getValue());

                    // A live view of the synchronized map, so removeAll below sees everything
                    // processGatt stored.
                    Set<CharacteristicType> foundCharacteristics = characteristics.keySet();

                    // Find all expected characteristics that were not found
                    List<CharacteristicType> missingCharacteristics = new ArrayList<>( Arrays.asList( CharacteristicType.forRobotType(robotData) ) );
                    // For example, if the robot type expects SENSOR_1_PACKET and SENSOR_2_PACKET
                    // but only the first was stored, the list ends as [SENSOR_2_PACKET] and the
                    // connection fails.
                    missingCharacteristics.removeAll(foundCharacteristics);

                    if (missingCharacteristics.isEmpty())
                        stateMachine.fire(ConnectionEvent.AllServicesFound);
                    else {
                        lastException = new RobotConnectionException("Robot connection failed because some expected services were not found", getConnectionState(), APIException.ErrorCode.SERVICE_DISCOVERY_ERROR);
                        stateMachine.fire(ConnectionEvent.MissingExpectedServices);
                    }
                }
            }
        }

    };

    /**
     * Entry action of Connected. getRobot() can return null, hence the UNKNOWN name and the
     * guarded LED command.
     */
    Action onConnectedAction = new Action() {
        @Override
        public void doIt() {
            Robot robot = getRobot();
            String robotName = robot == null ? "UNKNOWN" : robot.getName();
            String message = String.format("Connected to %s", robotName);

            if (robot != null)
                ((RobotImpl)robot).setLedCommand(ledCommandDim);

            connectedAt = new Date();
            disconnectRequestedAt = null;

            postEvent(new RobotConnected(robot, message));
        }
    };

    /**
     * Entry action of Disconnecting; re-entry on a second Disconnect sends another request and
     * refreshes the timestamp.
     */
    Action requestDisconnectAction = new Action() {
        @Override
        public void doIt() {
            requestGattDisconnect();
            disconnectRequestedAt = new Date();
        }
    };

    /**
     * Entry action of RESET_CONNECTION. Unlike requestDisconnectAction it leaves
     * disconnectRequestedAt unchanged; the DisconnectComplete that follows moves to AUTO_CONNECT.
     */
    Action resetAction = new Action() {
        @Override
        public void doIt() {
            requestGattDisconnect();
        }
    };

    /**
     * Disconnects the gatt directly instead of through the worker queue. RobotConnectionFailed is
     * posted only when an error path recorded a cause; cleanup then also posts RobotDisconnected
     * and clears lastException.
     */
    Action failedAction = new Action() {
        @Override
        public void doIt() {
            getGatt().disconnect();
            if (lastException != null)
                postEvent(new RobotConnectionFailed(getRobot(), lastException));
            cleanupAction.doIt();
        }
    };

    public RobotConnection(int robotId, RobotRegistry robotRegistry) {
        // Takes the buses for this robot id from the factories.
        this(robotId, robotRegistry, EventBusFactory.getSystemBus(), EventBusFactory.getRobotEventBus(robotId), RobotEventBuses.getEventBus(robotId));
    }

    /** Takes the robot registry and event buses explicitly. */
    public RobotConnection(int robotId, RobotRegistry robotRegistry, EventBus systemBus,
                           EventBus robotBus, EventBus sharedBus) {
        this.robotId = robotId;
        this.robotRegistry = robotRegistry;
        this.systemBus = systemBus;
        this.robotBus = robotBus;
        this.sharedBus = sharedBus;

        StateMachineConfig<RobotConnectionState, ConnectionEvent> smConfig = buildStateMachineConfig();
        // Starts in Idle, which has no entry action, so nothing happens until connect().
        stateMachine = new StateMachine<>(RobotConnectionState.Idle, smConfig);

        this.connectionHandlers = new EventDispatchThread(this.systemBus, this.robotBus, this.sharedBus);
        handler = connectionHandlers.getHandler();
    }

    private void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Queues the event as Message.obj on the dispatch handler. sendMessage always enqueues, so
     * callers never run the delivery inline and events keep their send order.
     */
    private void postEvent(RobotEvent event) {
        Message msg = new Message();
        msg.obj = event;
        connectionHandlers.getHandler().sendMessage(msg);
    }

    private void postCharacteristicEvent(BaseCharacteristicEvent event) {
        // A null type means the UUID was not in characteristicsByUuid, so the event is dropped.
        if (event.getCharacteristicType() != null)
            postEvent(event);
    }

    private void postDescriptorEvent(BaseDescriptorEvent event) {
        // Same filter as for characteristic events, applied to the type carried by the descriptor
        // event.
        if (event.getType() != null)
            postEvent(event);
    }

    /**
     * The worker is created first so enableNotifications and writes have a queue; a worker and
     * GATT left from a connection still in progress are released first. If the registry has no
     * device for this id, gatt is left unchanged and no callback will follow.
     */
    private void connectGatt(final boolean autoConnect) {
        if (workerThread != null) {
            workerThread.quitSafely();
            getGatt().close();
        }
        workerThread = new BluetoothQueueWorker(this);
        // device.connectGatt runs on the UI thread, and gatt is set only when that runnable runs.
        // Right after connectGatt returns, getGatt() may still be the previous or null value.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice device = robotRegistry.getDevice(robotId);
                if (device != null) {
                    BluetoothGatt gatt = device.connectGatt(context, autoConnect, RobotConnection.this);
                    setGatt(gatt);
                }
            }
        });
    }

    /**
     * Builds the stateless4j state machine configuration.
     */
    private StateMachineConfig<RobotConnectionState, ConnectionEvent> buildStateMachineConfig() {
        StateMachineConfig<RobotConnectionState, ConnectionEvent> config
                = new StateMachineConfig<RobotConnectionState, ConnectionEvent>();

        // Idle ignores Disconnect, so disconnect() before any connect does nothing.
        config.configure(RobotConnectionState.Idle)
                .permit(ConnectionEvent.Connect, RobotConnectionState.Connecting)
                .ignore(ConnectionEvent.Disconnect);

        config.configure(RobotConnectionState.Disconnected)
                .onEntry(cleanupAction)
                .permit(ConnectionEvent.Connect, RobotConnectionState.Connecting)
                .ignore(ConnectionEvent.Disconnect)
                .ignore(ConnectionEvent.DisconnectComplete)
                .ignore(ConnectionEvent.ServiceCacheCleared);

        // DisconnectComplete before the link is up means the attempt ended, so it is treated as a
        // failure.
        config.configure(RobotConnectionState.Connecting)
                .onEntry(connectAction)
                .permit(ConnectionEvent.GattConnectionComplete, ConnectionStep.CLEAR_SERVICE_CACHE)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .ignore(ConnectionEvent.ServicesDiscovered)
                .permit(ConnectionEvent.DisconnectComplete, RobotConnectionState.Failed)
                .permit(ConnectionEvent.ConnectionError, RobotConnectionState.Failed)
                .ignore(ConnectionEvent.Connect);

        config.configure(ConnectionStep.AUTO_CONNECT)
                .onEntry(delayedConnectAction)
                .permit(ConnectionEvent.GattConnectionComplete, ConnectionStep.CLEAR_SERVICE_CACHE)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .permit(ConnectionEvent.DisconnectComplete, ConnectionStep.Failed)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .ignore(ConnectionEvent.Connect);

        config.configure(ConnectionStep.CLEAR_SERVICE_CACHE)
                .onEntry(clearCacheAction)
                .permit(ConnectionEvent.ServiceCacheCleared, ConnectionStep.REQUESTING_SERVICE_DISCOVERY)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .permit(ConnectionEvent.DisconnectComplete, ConnectionStep.Failed)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .ignore(ConnectionEvent.Connect);

        // ServicesDiscovered is accepted here too, so a discovery result that fires before
        // DiscoveryRequested still reaches PROCESSING_SERVICES. GattConnectionComplete re-enters
        // and requests discovery again.
        config.configure(ConnectionStep.REQUESTING_SERVICE_DISCOVERY)
                .onEntry(discoverAction)
                .permit(ConnectionEvent.DiscoveryRequested, ConnectionStep.AWAITING_SERVICE_DISCOVERY)
                .permit(ConnectionEvent.ServicesDiscovered, ConnectionStep.PROCESSING_SERVICES)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .permit(ConnectionEvent.Connect, ConnectionStep.Connecting)
                .permitReentry(ConnectionEvent.GattConnectionComplete);

        // A fresh GattConnectionComplete returns to REQUESTING_SERVICE_DISCOVERY, and the exit
        // action cancels the pending timeout.
        config.configure(ConnectionStep.AWAITING_SERVICE_DISCOVERY)
                .onEntry(retryDiscoveryAction)
                .permit(ConnectionEvent.RequestServiceDiscovery, ConnectionStep.REQUESTING_SERVICE_DISCOVERY)
                .permit(ConnectionEvent.ServicesDiscovered, ConnectionStep.PROCESSING_SERVICES)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .permit(ConnectionEvent.Connect, ConnectionStep.Connecting)
                .permit(ConnectionEvent.GattConnectionComplete, ConnectionStep.REQUESTING_SERVICE_DISCOVERY)
                .onExit(cancelDiscoveryAction);

        config.configure(ConnectionStep.PROCESSING_SERVICES)
                .onEntry(processServicesAction)
                .permit(ConnectionEvent.AllServicesFound, ConnectionStep.Connected)
                .permit(ConnectionEvent.MissingExpectedServices, ConnectionStep.Failed)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .ignore(ConnectionEvent.ServicesDiscovered)
                .ignore(ConnectionEvent.Connect);

        config.configure(ConnectionStep.Connected)
                .onEntry(onConnectedAction)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnecting)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .permit(ConnectionEvent.DisconnectComplete, ConnectionStep.Failed)
                .permit(ConnectionEvent.ResetAndConnect, ConnectionStep.RESET_CONNECTION)
                .ignore(ConnectionEvent.GattConnectionComplete)
                .ignore(ConnectionEvent.ServicesDiscovered)
                .ignore(ConnectionEvent.Connect);

        // Only DisconnectComplete, meaning a GATT_SUCCESS disconnect, reaches Disconnected; a
        // disconnect with any other status goes through Failed. A GATT that connects after the
        // request still gets the disconnect already queued for it.
        config.configure(ConnectionStep.Disconnecting)
                .onEntry(requestDisconnectAction)
                .permit(ConnectionEvent.DisconnectComplete, ConnectionStep.Disconnected)
                .permitReentry(ConnectionEvent.Disconnect)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Failed)
                .ignore(ConnectionEvent.GattConnectionComplete)
                .ignore(ConnectionEvent.ServiceCacheCleared)
                .ignore(ConnectionEvent.Connect);

        // ResetAndConnect disconnects from the robot, waits a bit, then reconnects.
        config.configure(ConnectionStep.RESET_CONNECTION)
                .onEntry(resetAction)
                .permit(ConnectionEvent.DisconnectComplete, ConnectionStep.AUTO_CONNECT)
                .permit(ConnectionEvent.ConnectionError, ConnectionStep.Connecting)
                .permitReentry(ConnectionEvent.ResetAndConnect)
                .onExit(cleanupAction);

        // Connect restarts from here directly. Reset, Disconnect and DisconnectComplete all lead
        // to Disconnected, whose entry runs cleanupAction a second time.
        config.configure(ConnectionStep.Failed)
                .onEntry(failedAction)
                .permit(ConnectionEvent.Disconnect, ConnectionStep.Disconnected)
                .permit(ConnectionEvent.DisconnectComplete, ConnectionStep.Disconnected)
                .permit(ConnectionEvent.Connect, ConnectionStep.Connecting)
                .ignore(ConnectionEvent.ConnectionError)
                .ignore(ConnectionEvent.ServiceCacheCleared)
                .ignore(ConnectionEvent.RequestServiceDiscovery)
                .ignore(ConnectionEvent.ServicesDiscovered)
                .permit(ConnectionEvent.Reset, ConnectionStep.Disconnected);

        return config;
    }

    private void requestGattDisconnect() {
        // Sending through the worker orders the disconnect after writes already queued on its
        // handler. Without a worker it disconnects the gatt immediately.
        if (workerThread != null) {
            Message msg = new Message();
            msg.obj = new DisconnectRequest();
            workerThread.getHandler().sendMessage(msg);
        } else if (getGatt() != null) {
            getGatt().disconnect();
        }
    }

    /**
     * Invokes the hidden BluetoothGatt.refresh() to clear the service cache.
     */
    private boolean refreshServices() {

        boolean result = false;

        try {
            // getMethod throws NoSuchMethodException rather than returning null when refresh is
            // absent; the catch below turns that into ConnectionError.
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                result = (Boolean) refresh.invoke(gatt);
                if (result) {
                    // The caches are cleared only after a successful refresh, so processGatt
                    // rebuilds them from the fresh discovery.
                    characteristicsByUuid.clear();
                    characteristics.clear();
                }
            }
        } catch (Exception exception) {
            LoggingHelper.e(exception, "RobotConnection", "An exception occurred while refreshing device services");
            lastException = new RobotConnectionException("An exception occurred while refreshing device services", getConnectionState(), APIException.ErrorCode.BLUETOOTH_ERROR);
            stateMachine.fire(ConnectionEvent.ConnectionError);
        }

        return result;
    }

    /**
     * Returns null until processGatt stores the type, and again after a refresh or cleanup.
     */
    public BluetoothGattCharacteristic getCharacteristic(CharacteristicType type) {
        return characteristics.get(type);
    }

    public CharacteristicType getCharacteristicForUuid(UUID uuid) {
        return characteristicsByUuid.get(uuid);
    }

    public RobotConnection connect(Context context) {
        // The context must be stored before firing, because the Connect transition leads to
        // connectGatt, whose UI-thread runnable reads it.
        this.context = context;
        stateMachine.fire(ConnectionEvent.Connect);
        return this;
    }

    public void enableNotifications(BluetoothGattCharacteristic characteristic) {
        Message msg = new Message();
        msg.obj = new WriteRequest(characteristic, true);
        // workerThread must exist, that is, after connectGatt and before cleanupAction.
        workerThread.getHandler().sendMessage(msg);
    }

    public void writeCommand(CharacteristicType characteristicType, PacketWriter packetWriter, CommandMessage.WriteType writeType) {
        // Outside Connected the packet is only logged and dropped; a null packetWriter is dropped
        // without a log.
        if (isConnected()) {
            if (packetWriter != null) {
                Message msg = CommandMessageBuilder.create()
                        .setCharacteristic(characteristicType)
                        .setWriteType(writeType)
                        .setPacketWriter(packetWriter)
                        .build();
                workerThread.getHandler().sendMessage(msg);
            }
        } else {
            LoggingHelper.e("RobotConnection", "RobotConnection must be in connected state to write a command packet");
        }
    }

    public void register(Object object) {
        // Subscribes the object to both the per-robot bus and the shared bus used for connection
        // events.
        robotBus.register(object);
        sharedBus.register(object);
    }

    /**
     * The worker waits on the status and descriptor events of its writes; the worker it replaces
     * stops hearing them.
     */
    public void setQueueWorker(BluetoothQueueWorker worker) {
        if (queueWorker != null) {
            // Unregistering the previous worker first leaves only the newest one receiving
            // sharedBus events.
            sharedBus.unregister(queueWorker);
        }
        queueWorker = worker;
        sharedBus.register(worker);
    }

    /**
     * When connected, disconnects and connects again; after a failure, ends in Disconnected.
     */
    public void reset() {
        // Reset is permitted only from Failed; from any state other than Connected or Failed it is
        // an unhandled trigger.
        stateMachine.fire(isConnected() ? ConnectionEvent.ResetAndConnect : ConnectionEvent.Reset);
    }

    public boolean isConnected() {
        // True only in Connected; the intermediate discovery steps count as not connected.
        return stateMachine.getState() == ConnectionStep.Connected;
    }

    public void disconnect() {
        stateMachine.fire(ConnectionEvent.Disconnect);
    }

    public RobotConnectionState getConnectionState() {
        return stateMachine.getState();
    }

    public DiscoveredRobot getRobotEntry() {
        // Each of these lookups asks the registry by robotId on every call, so the result follows
        // the registry's current entry.
        return robotRegistry.getRobotEntry(robotId);
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Robot getRobot() {
        return robotRegistry.getRobot(robotId);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // Value notifications from enabled characteristics arrive here and are posted as
        // CharacteristicValueEvent.
        CharacteristicType characteristicType = getCharacteristicForUuid(characteristic.getUuid());
        postCharacteristicEvent(new CharacteristicValueEvent(getRobot(), characteristicType, characteristic, characteristic.getValue()));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        CharacteristicType characteristicType = getCharacteristicForUuid(characteristic.getUuid());
        postCharacteristicEvent(new CharacteristicChangedEvent(getRobot(), characteristicType, characteristic));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        CharacteristicType characteristicType = getCharacteristicForUuid(characteristic.getUuid());
        // The write status is passed on so the queue worker can see when its write completed.
        postCharacteristicEvent(new CharacteristicStatusEvent(getRobot(), characteristicType, characteristic, status));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothGatt existingGatt = getGatt();

        LoggingHelper.d("RobotConnection", "onConnectionStateChange: gatt: %s, status; %d, newState: %d", gatt.getDevice().getAddress(), status, newState);
        LoggingHelper.d("RobotConnection", "onConnectionStateChange existing gatt: %s", existingGatt == null ? "null" : existingGatt.getDevice().getAddress());

        // Callbacks from a gatt replaced by a later connectGatt are dropped here.
        if (gatt == existingGatt) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                stateMachine.fire(ConnectionEvent.GattConnectionComplete);
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Only a GATT_SUCCESS disconnect is DisconnectComplete. Any other status records
                // the status code in lastException and becomes ConnectionError, which leads most
                // states to Failed.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    stateMachine.fire(ConnectionEvent.DisconnectComplete);
                } else {
                    lastException = new RobotConnectionException("Bluetooth disconnected with status: " + status,
                            getConnectionState(),
                            APIException.ErrorCode.CONNECTION_GATT_FAILURE,
                            status);
                    stateMachine.fire(ConnectionEvent.ConnectionError);
                }
            }
        }

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The type comes from the descriptor's parent characteristic, since descriptors have no
        // entry of their own in characteristicsByUuid.
        CharacteristicType characteristicType = getCharacteristicForUuid(descriptor.getCharacteristic().getUuid());
        postDescriptorEvent(new DescriptorReadEvent(getRobot(), characteristicType, descriptor, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        CharacteristicType characteristicType = getCharacteristicForUuid(descriptor.getCharacteristic().getUuid());
        postDescriptorEvent(new DescriptorWriteEvent(getRobot(), characteristicType, descriptor, status));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        // Fires in whatever state the machine is in, without taking the stateMachine lock.
        LoggingHelper.d("RobotConnection", "(%s) onServicesDiscovered: %d", stateMachine.getState().name(), status);
        try {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                stateMachine.fire(ConnectionEvent.ServicesDiscovered);
            }
            else {
                String reason = "Error during service discovery. BluetoothGatt status code: " + status;
                lastException = new RobotConnectionException(reason, getConnectionState(), APIException.ErrorCode.SERVICE_DISCOVERY_ERROR);
                stateMachine.fire(ConnectionEvent.ConnectionError);
            }

        } catch (Exception exception) {
            String reason = "Unexpected exception during service discovery. Status code: " + status;
            lastException = new RobotConnectionException(reason, getConnectionState(), APIException.ErrorCode.SERVICE_DISCOVERY_ERROR);
            LoggingHelper.w(exception, "RobotConnection", reason);
            stateMachine.fire(ConnectionEvent.ConnectionError);
        }
    }

}
