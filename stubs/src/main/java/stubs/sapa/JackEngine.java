package stubs.sapa;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JACK audio daemon that the professional audio SDK drives: the host behind the
 * native libraries apa_jni and libjack (see ShadowSapaServiceInternal, ShadowSapaServiceInstallable)
 * and behind the installable ProfessionalAudioService (see ApaService). It keeps the engine state
 * (started, settings, ports, connections, transport), answers the SDK's JSON control commands
 * from it, and hosts the clients that SapaProcessor creates. Each client runs a stand-in
 * processing module that echoes each message and stream it is sent back to the client's
 * listeners through an EventSink.
 */
public final class JackEngine {
    /** Receives the events that the engine posts back to the SDK (SapaServiceInternal's handler). */
    public interface EventSink {
        void post(Object target, int what, int arg1, int arg2, Object obj);
    }

    static final int EVENT_MESSAGE = 0;
    static final int EVENT_KILLED = 100;
    static final int EVENT_DATA = 1122;
    private static final String AUDIO = "32 bit float mono audio";
    private static final String MIDI = "8 bit raw midi";

    private static JackEngine instance;

    public static synchronized JackEngine get() {
        if (instance == null) {
            instance = new JackEngine();
        }
        return instance;
    }

    /** Drops all engine state, as a restart of the daemon does. */
    public static synchronized void reset() {
        instance = null;
    }

    static final class Client {
        final String name;
        int objectId;
        Object eventTarget;
        String module;
        boolean started;
        boolean active;
        boolean bypass;
        boolean sync;
        boolean powerSaving;
        byte[] lastStream = new byte[0];

        Client(String name) {
            this.name = name;
        }
    }

    private boolean started;
    private int startParams;
    private int systemType;
    private int defaultLatency;
    private int usbControl;
    private boolean usbAttached;
    private boolean audioPathPaused;
    private boolean inputStarted;
    private boolean transportRolling;
    private int transportFrame;
    private int bar, beat, tick;
    private double transportTimeout;
    // full name -> {"input" or "output", type}
    private final Map<String, String[]> ports = new LinkedHashMap<String, String[]>();
    private final List<String[]> connections = new ArrayList<String[]>();
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private EventSink sink;

    private JackEngine() {
        addPort("in:capture_1", "output", AUDIO);
        addPort("in:capture_2", "output", AUDIO);
        addPort("in:__system_capture_1", "output", AUDIO);
        addPort("out:playback_1", "input", AUDIO);
        addPort("out:playback_2", "input", AUDIO);
        addPort("out:__system_playback_1", "input", AUDIO);
        addPort("in:midi_capture_1", "output", MIDI);
        addPort("loopback:in_1", "input", AUDIO);
        addPort("loopback:out_1", "output", AUDIO);
    }

    private void addPort(String fullName, String direction, String type) {
        ports.put(fullName, new String[]{direction, type});
    }

    public synchronized void setEventSink(EventSink sink) {
        this.sink = sink;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Starts the engine for the prebuilt (1) or the installable (2) system. */
    public synchronized void start(int params, int systemType) {
        started = true;
        startParams = params;
        this.systemType = systemType;
    }

    /** Stops the engine; with removeClients the package's clients are killed and removed. */
    public synchronized void stop(String packageName, boolean removeClients) {
        started = false;
        transportRolling = false;
        if (!removeClients) {
            return;
        }
        for (Iterator<Client> it = clients.values().iterator(); it.hasNext(); ) {
            Client client = it.next();
            if (packageName == null || client.name.startsWith(packageName + "_")) {
                it.remove();
                removeClientPorts(client.name);
                post(client, EVENT_KILLED, 0, null);
            }
        }
    }

    // ---- JSON control commands ----

    /** Answers one JSON control command with a JSON result whose first object holds "result". */
    public synchronized String control(String json) {
        try {
            JSONArray request = new JSONArray(json);
            String command = request.getJSONObject(0).getString("command");
            JSONArray reply = new JSONArray();
            boolean ok = handle(command, request, reply);
            JSONArray result = new JSONArray().put(new JSONObject().put("result", ok ? 1 : 0));
            for (int i = 0; i < reply.length(); i++) {
                result.put(reply.get(i));
            }
            return result.toString();
        } catch (JSONException | NullPointerException e) {
            return "[{\"result\":0}]";
        }
    }

    private static Object value(JSONArray request, String key) throws JSONException {
        for (int i = 1; i < request.length(); i++) {
            JSONObject o = request.getJSONObject(i);
            if (o.has(key)) {
                return o.get(key);
            }
        }
        return null;
    }

    private boolean handle(String command, JSONArray request, JSONArray reply) throws JSONException {
        switch (command) {
            case "start":
                start(((Number) value(request, "startparams")).intValue(), 2);
                return true;
            case "stop":
                stop((String) value(request, "packagename"), Boolean.TRUE.equals(value(request, "removenativeclients")));
                return true;
            case "isstarted":
                return started;
            case "getsettings":
                reply.put(new JSONObject().put("defaultlatency", defaultLatency));
                reply.put(new JSONObject().put("usbcontrol", usbControl));
                return true;
            case "setsettings":
                defaultLatency = ((Number) value(request, "defaultlatency")).intValue();
                usbControl = ((Number) value(request, "usbcontrol")).intValue();
                return true;
            case "getparameters":
                if (!started) {
                    return false;
                }
                String latency = (startParams & 1) != 0 ? "low" : (startParams & 4) != 0 ? "high" : "mid";
                reply.put(new JSONObject().put("latency", latency));
                reply.put(new JSONObject().put("samplerate", 48000));
                reply.put(new JSONObject().put("buffersize", "low".equals(latency) ? 240 : "mid".equals(latency) ? 480 : 960));
                reply.put(new JSONObject().put("availablesapaprocessorcount", Math.max(0, 8 - clients.size())));
                reply.put(new JSONObject().put("drivertype", (startParams & 16) != 0 ? 0 : 1));
                reply.put(new JSONObject().put("systemtype", systemType));
                return true;
            case "ports":
                if (!started) {
                    return false;
                }
                for (Map.Entry<String, String[]> port : ports.entrySet()) {
                    reply.put(new JSONObject().put(port.getValue()[0], port.getKey()).put("type", port.getValue()[1]));
                }
                return true;
            case "connect":
            case "disconnect":
                for (int i = 1; i < request.length(); i++) {
                    String input = request.getJSONObject(i).getString("input");
                    String output = request.getJSONObject(i).getString("output");
                    if (!connectOne(command.equals("connect"), input, output)) {
                        return false;
                    }
                }
                return true;
            case "disconnect_all":
                connections.clear();
                return true;
            case "connections":
                if (!started) {
                    return false;
                }
                for (String[] c : connections) {
                    reply.put(new JSONObject().put("input", c[0]).put("output", c[1]));
                }
                return true;
            case "isaudiousbdeviceattached":
                return usbAttached;
            case "updateusbdeviceinfo":
                usbAttached = ((Number) value(request, "attached")).intValue() == 1;
                return true;
            case "setpowersavingpermissionenabled":
                Client client = clients.get((String) value(request, "clientname"));
                if (client == null) {
                    return false;
                }
                client.powerSaving = "true".equals(value(request, "isenabled"));
                return true;
            case "pause_audio_path":
            case "resume_audio_path":
                audioPathPaused = command.startsWith("pause");
                return true;
            case "start_input":
            case "stop_input":
                inputStarted = command.startsWith("start");
                return true;
            case "sync_start":
            case "sync_stop":
                transportRolling = command.equals("sync_start");
                return started;
            case "sync_set_frame":
                // The frame stays where it is set even while the transport is rolling, whereas
                // JACK moves a rolling transport's frame forward on every process cycle.
                transportFrame = ((Number) value(request, "frame")).intValue();
                return started;
            case "sync_set_position":
                bar = ((Number) value(request, "bar")).intValue();
                beat = ((Number) value(request, "beat")).intValue();
                tick = ((Number) value(request, "tick")).intValue();
                return started;
            case "sync_set_timeout":
                transportTimeout = ((Number) value(request, "timeout")).doubleValue();
                return started;
            default:
                return false;
        }
    }

    // Connects (or disconnects) the source port named input to the destination port named output.
    private boolean connectOne(boolean connect, String input, String output) {
        // Only whether the two names exist is checked. JACK itself also refuses a connection whose
        // source is not an output port, whose destination is not an input port, or whose two ports
        // differ in type, so this accepts pairings JACK would reject.
        if (!started || !ports.containsKey(input) || !ports.containsKey(output)) {
            return false;
        }
        for (Iterator<String[]> it = connections.iterator(); it.hasNext(); ) {
            String[] c = it.next();
            if (c[0].equals(input) && c[1].equals(output)) {
                if (!connect) {
                    it.remove();
                }
                return connect ? false : true;
            }
        }
        if (connect) {
            connections.add(new String[]{input, output});
        }
        return connect;
    }

    /** The transport state as "rolling|stopped frame bar.beat.tick timeout". */
    public synchronized String transport() {
        return (transportRolling ? "rolling " : "stopped ") + transportFrame + " " + bar + "." + beat + "." + tick + " " + transportTimeout;
    }

    // ---- clients (libjack) ----

    /** Opens the named client, creating it unless it exists. */
    public synchronized int newClient(String name) {
        if (name == null) {
            return 1;
        }
        if (!clients.containsKey(name)) {
            clients.put(name, new Client(name));
        }
        return 0;
    }

    public synchronized int setup(Object eventTarget, String name, int objectId) {
        Client client = clients.get(name);
        if (client == null) {
            return 1;
        }
        client.objectId = objectId;
        client.eventTarget = eventTarget;
        return 0;
    }

    private Client byId(int objectId) {
        for (Client client : clients.values()) {
            if (client.objectId == objectId) {
                return client;
            }
        }
        return null;
    }

    public synchronized int release(int objectId) {
        Client client = byId(objectId);
        if (client == null) {
            return 1;
        }
        client.eventTarget = null;
        return 0;
    }

    /** Closes the named client; a client already gone counts as closed. */
    public synchronized int deleteClient(String name) {
        if (name == null) {
            return 1;
        }
        clients.remove(name);
        removeClientPorts(name);
        return 0;
    }

    private void removeClientPorts(String name) {
        ports.keySet().removeIf(p -> p.startsWith(name + ":"));
        connections.removeIf(c -> c[0].startsWith(name + ":") || c[1].startsWith(name + ":"));
    }

    public synchronized String getJackClientName(String name) {
        return clients.containsKey(name) ? name : null;
    }

    /** A command addressed "<client>!<command>"; returns 0 when the client's module accepts it. */
    public synchronized int sendCommand(int objectId, String addressed) {
        int bang = addressed == null ? -1 : addressed.indexOf('!');
        Client client = bang < 0 ? null : clients.get(addressed.substring(0, bang));
        if (client == null || client.objectId != objectId) {
            return 1;
        }
        String command = addressed.substring(bang + 1);
        if (command.startsWith("init_client:")) {
            String[] parts = command.split(":");
            if (parts.length < 3 || parts[2].equals("null")) {
                return 1;
            }
            client.module = parts[2];
            return 0;
        }
        if (command.startsWith("start_client ")) {
            if (client.module == null) {
                return 1;
            }
            client.started = true;
            client.active = true;
            addPort(client.name + ":in_1", "input", AUDIO);
            addPort(client.name + ":out_1", "output", AUDIO);
            return 0;
        }
        if (!client.started) {
            return 1;
        }
        switch (command) {
            case "activate": client.active = true; return 0;
            case "deactivate": client.active = false; return 0;
            case "setbypassenabledtrue": client.bypass = true; return 0;
            case "setbypassenabledfalse": client.bypass = false; return 0;
            case "enable_sync": client.sync = true; return 0;
            case "disable_sync": client.sync = false; return 0;
            default:
                post(client, EVENT_MESSAGE, objectId, command);
                return 0;
        }
    }

    /** A stream on a line; the module keeps it for queries and echoes it as a data event. */
    public synchronized int sendStream(int objectId, ByteBuffer data, int line) {
        Client client = byId(objectId);
        if (client == null || !client.started || data == null) {
            return 1;
        }
        ByteBuffer copy = data.duplicate();
        client.lastStream = new byte[copy.remaining()];
        copy.get(client.lastStream);
        post(client, EVENT_DATA, line, ByteBuffer.wrap(client.lastStream.clone()));
        return 0;
    }

    /** Answers a query with up to size bytes of the last stream the module received. */
    public synchronized ByteBuffer request(int objectId, long size) {
        Client client = byId(objectId);
        if (client == null || !client.started) {
            return null;
        }
        int n = (int) Math.min(size, client.lastStream.length);
        ByteBuffer result = ByteBuffer.allocateDirect(n);
        result.put(client.lastStream, 0, n);
        result.flip();
        return result;
    }

    public synchronized boolean isClientActive(String name) {
        Client client = clients.get(name);
        return client != null && client.active;
    }

    private void post(Client client, int what, int arg1, Object obj) {
        if (sink != null && client.eventTarget != null) {
            sink.post(client.eventTarget, what, arg1, client.objectId, obj);
        }
    }
}
