/*
 * Acts as the single gateway between processors and the audio service. A lazily created instance
 * picks a backend strategy once, and each operation builds a JSON command, passes it to that
 * strategy and turns the reply into a result, an exception or a default. Registered processors and
 * their status, message and device-control listeners sit in four maps keyed by object id, each
 * guarded by its own lock. Native code posts events back through the static post methods using a
 * weak reference to this instance, and a Handler delivers each event to the listener stored for
 * the id in arg2.
 */
package com.samsung.android.sdk.professionalaudio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SapaServiceInternal
{
	 static final String VERSION = "ProfessionalAudio_v3.0.14";
	 static final int API_LEVEL = 1;

     static final int MAJOR_VERSION_NUMBER = 3;
     static final int MINOR_VERSION_NUMBER = 0;
     static final int PATCH_VERSION_NUMBER = 14;
     /**
      * Packs the three parts into one integer: with 3, 0 and 14 it is 3*1000 + 0*100 + 14 = 3014.
      */
     static final int SDK_VERSION_NUMBER = MAJOR_VERSION_NUMBER * 1000 +
    		 MINOR_VERSION_NUMBER * 100 + PATCH_VERSION_NUMBER;

     private static final String TAG = "SAPA";
     /**
      * This field is volatile and getInstance is synchronized, so the instance is created once and
      * its reference is visible to every thread.
      */
     private static volatile SapaServiceInternal mInstance = null;
     private int mNativeContext;

     /**
      * Creates the instance only on the first call. The constructor therefore picks the strategy
      * and the event looper from whichever thread makes that first call.
      */
     synchronized static SapaServiceInternal getInstance() {
        if( mInstance == null )
        {
            mInstance = new SapaServiceInternal();
	        Log.i(TAG,"3.0.17.004") ;
        }
        return mInstance;
     }

     static String getVersion() {
	     return "3.0.17.004";
     }

     static int getApiLevel() {
	     return API_LEVEL;}

     /**
      * These are status codes. sendStream and sendCommand return RETURN_ERROR when there is no
      * strategy; otherwise they pass on the strategy's own value.
      */
     static final int RETURN_OK = 0;
     static final int RETURN_ERROR =1;
     static final int RETURN_SUPPORT = 2;
     static final int RETURN_NOT_SUPPORT = 3;

     /**
      * Backend that every service call is delegated to. It is chosen once in the constructor and
      * is null-checked by nearly every operation.
      */
     SapaServiceApi mStrategy;

     /**
      * Runs on the looper chosen in the constructor and routes native events to the listener
      * registered for the processor id in arg2. It holds the matching map's lock while the
      * callback runs, so a setter cannot replace the listener during dispatch.
      */
     @SuppressLint("HandlerLeak")
     private class EventHandler extends Handler
     {
         public EventHandler(Looper l) {
             super(l);
         }

         @Override
         public void handleMessage(Message msg) {
             // arg2 carries the processor object id, which is the key used in every listener map.
             int id = msg.arg2;

             switch(msg.what) {
             case 100: // processor killed
                 synchronized(mClientStatusListenerLock) {
                     SapaProcessor.StatusListener finalListener = mClientStatusListener.get(id);
                     if( finalListener != null )
                         finalListener.onKilled();
                 }
                 break;

             case 1122: // data buffer posted
                 synchronized(mClientMessageListenerLock) {
                     // For data events, msg.obj is the direct ByteBuffer copy made in
                     // postDataEventFromNative.
                     SapaProcessor.MessageListener finalListener = mClientMessageListener.get(id);
                     if( finalListener != null )
                         finalListener.onDataReceived(msg.arg1, (ByteBuffer)(msg.obj) );
                 }
                 break;
             case 1123: // audio device control changed
                  synchronized(mClientAudioDeviceControlListenerLock) {
            	      SapaProcessor.AudioDeviceControlListener finalListener = mClientAudioDeviceControlListener.get(id);
                      if( finalListener != null )
                      {
                       	  // Any nonzero arg1 is reported as 1, so the listener only ever receives
                       	  // (1, 0) or (1, 1).
                       	  if( msg.arg1 == 0 )
                       	     finalListener.onControlChanged(1, 0 );
                       	  else
                       		 finalListener.onControlChanged(1, 1 );
                      }
                  }
                  break;
             case 0: // text message posted
            	 synchronized(mClientMessageListenerLock) {
                	     // msg.obj is converted with toString, so text events must carry a
                	     // non-null object.
                	     SapaProcessor.MessageListener finalListener = mClientMessageListener.get(id);
                     if( finalListener != null )
                         finalListener.onMessageReceived(msg.arg1, msg.obj.toString());
                 }
                 break;
             default:
                 Log.e(TAG, "Unknown message type " + msg.what);
             }
         }
     }

     /**
      * Each plain HashMap is paired with the lock object declared right after it, and every read
      * and write of the map happens inside that lock.
      */
     private Map<Integer, SapaProcessor.MessageListener> mClientMessageListener;
     private Object mClientMessageListenerLock;
     private Map<Integer, SapaProcessor> mClient;
     private Object mClientLock;
     private Map<Integer, SapaProcessor.StatusListener> mClientStatusListener;
     private Object mClientStatusListenerLock;
     private Map<Integer, SapaProcessor.AudioDeviceControlListener> mClientAudioDeviceControlListener;
     private Object mClientAudioDeviceControlListenerLock;
     private EventHandler mEventHandler;

     private SapaServiceInternal() {
    	 // When Sapa.hasJni is true, SapaServicePrebuilt is used; otherwise SapaServiceInstallable
    	 // is built with Sapa's context.
    	 if( Sapa.hasJni ){
    		 mStrategy = new SapaServicePrebuilt();
    	 }else{
    		 mStrategy = new SapaServiceInstallable(Sapa.getContext());
    	 }
         mClientMessageListener = new HashMap<Integer, SapaProcessor.MessageListener>();
         mClientMessageListenerLock = new Object();

         mClient = new HashMap<Integer, SapaProcessor>();
         mClientLock = new Object();

         mClientStatusListener = new HashMap<Integer, SapaProcessor.StatusListener>();
         mClientStatusListenerLock = new Object();

         mClientAudioDeviceControlListener
         		  = new HashMap<Integer, SapaProcessor.AudioDeviceControlListener>();
         mClientAudioDeviceControlListenerLock = new Object();

		 // Callbacks are delivered on the constructing thread's looper when it has one, otherwise
		 // on the main looper. With neither, mEventHandler stays null and the post methods drop
		 // native events.
		 Looper looper;
		 if ((looper = Looper.myLooper()) != null) {
			 mEventHandler = new EventHandler(looper);
		  } else if ((looper = Looper.getMainLooper()) != null) {
			 mEventHandler = new EventHandler(looper);
		  }else
		 {
			mEventHandler = null;
		  }
     }

  /**
   * Checks whether the service is started.
   */
  public boolean isStarted() {
      // Reports false, rather than failing, when no backend was chosen.
      if (mStrategy == null)return false;
    return mStrategy.isStarted();
  }

  /**
   * Starts the Jack server.
   */
 public void start( int access ) throws AndroidRuntimeException, RemoteException {
	 // The Jack library is loaded before start so the strategy can start the server with the given
	 // access value. A missing strategy is the only case that throws here.
	 if( mStrategy != null ) {
		  mStrategy.loadJackLibrary();
		  mStrategy.start(access);
	   } else {
	    	throw new AndroidRuntimeException("Fail to start jack daemon");
	    }
   }

 /**
 	* Stops the service.
 */
 public void stop( boolean force )
 {
     if( mStrategy == null )
        	return ;
     mStrategy.stop(force);
 }

 /**
  * Connect the two ports.
  */
 public void connect(SapaPortConnection portConnection) throws AndroidRuntimeException {
	 // A missing strategy returns silently, whereas the port checks below throw.
	 if( mStrategy == null )
		   	return ;
     // Rejects a null connection and null or empty port names before any command is built.
     if( portConnection == null || portConnection.getSourcePortName() == null ||
    		               portConnection.getDestinationPortName() == null ||
    		               portConnection.getSourcePortName().equals("") ||
    		               portConnection.getDestinationPortName().equals("")) {
     		throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
     }

     ConnectCommand cmd = new ConnectCommand().addPorts(portConnection.getSourcePortName(),
            		                                                        portConnection.getDestinationPortName());

     // The strategy returns its reply as a JSON string, which ApaCommandResult parses to decide
     // success. A failure becomes an exception naming both ports.
     ApaCommandResult apaResult = new ApaCommandResult( mStrategy.connectPort(cmd.toJson()));

     if (!apaResult.isSuccess() ) {
         throw new AndroidRuntimeException("Error during connect between " +
        		 portConnection.getSourcePortName()+ " and " +
        		 portConnection.getDestinationPortName());
     }
     return ;
 }

 /**
  * Disconnect all connection.
  */
 public void disconnectAllConnection() {
	 if (mStrategy == null)
         return;
	 // The reply string is discarded, so a failed disconnect-all is not reported to the caller.
	 mStrategy.disconnectAllPort(new DisconnectAllCommand().toJson() );
 }

 /**
  * Disconnect the two ports.
  */
 public void disconnect(SapaPortConnection portConnection) throws AndroidRuntimeException {
	 if( mStrategy == null )
		        return ;

     if( portConnection == null || portConnection.getSourcePortName() == null ||
    		            portConnection.getDestinationPortName() == null ||
    		            portConnection.getSourcePortName().equals("") ||
    		            portConnection.getDestinationPortName().equals("") ) {
    	 throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
     }

     DisconnectCommand cmd = new DisconnectCommand().addPorts(portConnection.getSourcePortName(),
                                        						portConnection.getDestinationPortName());

     ApaCommandResult apaResult = new ApaCommandResult(mStrategy.disconnectPort( cmd.toJson() ));

     if( !apaResult.isSuccess() ) {
         throw new AndroidRuntimeException("Error during disconnect between " +
        		   portConnection.getSourcePortName()+ " and " +
        		   portConnection.getDestinationPortName());
     }
     return ;
 }

 /**
  * Disconnect the ports.
  */
 public void disconnect(SapaPort port1, SapaPort port2) throws AndroidRuntimeException {
	 // Converts both ports to their full names and relies on the connection overload for
	 // validation and for sending the command.
	 SapaPortConnection con = new SapaPortConnection(port1.getFullName(), port2.getFullName());
	 disconnect(con);
 }

 /**
  * Get all connection
  */
 public List<SapaPortConnection> getAllConnection() {
     List<SapaPortConnection> plist = new ArrayList<SapaPortConnection>();
     // Ports are fetched first because each reported connection names its ends by full name, and
     // those names are matched back to SapaPort objects.
     List<SapaPort> alist = getAllPort();

     if (mStrategy == null )
            return plist;

     ConnectionsCommand cmd = new ConnectionsCommand();
     ApaGetAllConnectionsCommandResult apaResult =
    		        new ApaGetAllConnectionsCommandResult( mStrategy.getConnectionList(cmd.toJson()) );
     if (apaResult.isSuccess()) {
         List<ApaGetAllConnectionsCommandResult.OneConnection> cons = apaResult.getConnections();
         if( cons != null) {
             for (ApaGetAllConnectionsCommandResult.OneConnection con : cons) {
                 String input = con.getInput();
                 String output = con.getOutput();

                 // If no listed port has the given name, that end stays null and the connection is
                 // still added with a null side.
                 SapaPort in = null;
                 SapaPort out = null;
                 for (SapaPort port : alist) {
                     // contentEquals compares characters, so a port matches only when its full
                     // name equals the reply's name exactly. If two ports share a name, the last
                     // one in the list wins.
                     if (port.getFullName().contentEquals(input)) {
                         in = port;
                     }
                     if (port.getFullName().contentEquals(output)) {
                         out = port;
                     }
                 }
                 plist.add(new SapaPortConnection(in, out));
             }
         }
     }
     return plist;
 }

 public SapaService.Parameters getParameters() {
   		// Requires a running service. The parameters are then read from the backend and completed
   		// with the USB control value taken from a separate settings request.
   		if (false == isStarted()) {
        		return null;
         }

       if( mStrategy == null ) return null;

		GetParametersCommandResult apaResult = new GetParametersCommandResult(
		          mStrategy.getParameters(new GetParametersCommand().toJson() ));

		if (apaResult.isSuccess() ) {
 			SapaService.Parameters arg = apaResult.toParameters();
               if( arg != null ) {
	   				// A failed settings request is tolerated: the parameters are still returned,
	   				// just without the audio device status set.
	   				SapaService.Settings setting = getSettings();
		       		if( setting != null)
		       		{
		        			arg.setAudioDeviceStatus(setting.getUSBControl());
		        	}
               }
			   return arg;
		}

     return null;
 }

 /**
  * Returns null when there is no backend or when the reply reports failure.
  */
 SapaService.Settings getSettings() {
     if( mStrategy == null) return null;
     GetSettingsCommandResult apaResult =
    		 new GetSettingsCommandResult(mStrategy.getSettings(new GetSettingsCommand().toJson() ));

     if (apaResult.isSuccess() ) {
    	 return apaResult.toSettings();
     }

     return null;
 }
 void setSettings(SapaService.Settings setting) {
	   if (mStrategy == null) return ;
		// Sends the USB control and default latency alongside the JSON form of the same settings.
		// setting must be non-null, since it is dereferenced here.
		mStrategy.setSettings(new SetSettingsCommand(setting).toJson(),
		        		           setting.getUSBControl(),
				                    setting.getDefaultLatency());
}

 /**
  * Get all port
  */
 public List<SapaPort> getAllPort() {

     List<SapaPort> plist = new ArrayList<SapaPort>();

     if( mStrategy == null )
        return plist;

     // Each reported port becomes a SapaPort. An unsuccessful reply or a null port list yields an
     // empty list, never null.
     ApaGetPortsCommandResult apaResult = new ApaGetPortsCommandResult(
    		    mStrategy.getPortList(new PortsCommand().toJson() ));

     if (apaResult.isSuccess()) {
         List<ApaGetPortsCommandResult.OnePort> oports = apaResult.getPorts();
         if( oports != null) {
             for (ApaGetPortsCommandResult.OnePort port : oports) {

                 // type: 2 midi, 1 audio; direction: 1 input, 2 output
                 plist.add(new SapaPort(port.getPort(),
                                        port.isMidiPort() ?
                                               2 :
                                                 1,
                                        port.isInputPort() ?
                                               1 :
                                                2));           
             }
         }
     }
     return plist;
 }

 public void setTransportFrame(int frame) {
     if( mStrategy == null) return ;

     // The transport methods send their command and ignore the reply. A missing backend makes each
     // of them a no-op.
     mStrategy.setSyncFrame( new SyncSetFrameCommand(frame).toJson() );
 }

 public void setTransportPosition(int bar, int beat, int tick) {

     if( mStrategy == null) return ;

     // Bar, beat and tick are set through a chained builder before serialization.
     SyncSetPositionCommand command = new SyncSetPositionCommand()
        					.setBar(bar)
        					.setBeat(beat)
        					.setTick(tick);
     mStrategy.setSyncPosition(command.toJson());
 }

 public void startTransport() {
     if( mStrategy == null) return ;

     mStrategy.startSync(new SyncStartCommand().toJson() );
 }

 public void stopTransport() {
     if( mStrategy == null) return ;

     mStrategy.stopSync(new SyncStopCommand().toJson() );
 }

 public void setTransportTimeout( double timeout ) {
     if( mStrategy == null) return ;

     SyncSetTimeoutCommand command = new SyncSetTimeoutCommand(timeout);
     mStrategy.setSyncTimeout(command.toJson());
 }

 /**
  * Takes a reference before starting the processor. Only a successful start records the processor
  * in mClient, installs its status listener and sends its power saving permission; a false start
  * returns false and leaves it unrecorded. register calls this while holding mClientLock.
  */
 private boolean addClient(SapaProcessor processor, boolean limit )
 throws InstantiationException {

     // reference counting
     processor.acquireReference();

     if( true == processor.start() ){
         if( processor.getStatusListener() != null ){
             setClientStatusListener(
            		 processor.getObjectId(),
            		 processor.getStatusListener() );
         }

         mClient.put(processor.getObjectId(), processor);

         // limit maps directly onto the permission flag: true enables the power saving permission
         // for this client, false disables it. The command's result is not used.
         if( false == limit )
             setPowerSavingPermissionEnabled(processor, false);
         else
        	 setPowerSavingPermissionEnabled(processor, true);

         return true;
     }
    	return false;
 }

 /**
  * Second stage of registration, after newNativeClient: sets up the native client, then adds the
  * processor. The finally block releases the native setup whenever the processor did not end up in
  * mClient, whether addClient returned false or threw.
  */
 private void setupClient(SapaProcessor processor, boolean limit)
 throws InstantiationException {
     // A nonzero code means setup failed and there is nothing to release yet, so it throws before
     // entering the try.
     if( 0  != mStrategy.setupNativeClient( processor ) ) {
        throw new InstantiationException("fail to connect with the processing module process");
     }

     try {
         if( true == addClient(processor, limit) )
        	 return ;

     } finally {
         if( !mClient.containsKey( processor.getObjectId() ) ){
        	 mStrategy.releaseNativeClient(processor);
         }
     }
 }

 /**
  * Registration runs in this order: load the library, call newNativeClient, then call setupClient.
  * On any failure the finally block deletes the native client, which together with setupClient's
  * release undoes each stage in reverse. A null processor returns without error.
  */
 public void register(SapaProcessor processor, boolean limit )
 throws InstantiationException {

     if (processor == null ) return ;

     // A processor whose isJamMonitorApp is true may register before the service has started; any
     // other processor gets an exception.
     if( isStarted() == false && processor.isJamMonitorApp() != true )
     {
   		throw new InstantiationException("Service is not started yet");
     }

     synchronized(mClientLock) {
         // Registering an object id that is already present is silently ignored, so the reference
         // is not acquired twice.
         if( mClient.containsKey( processor.getObjectId() ) )
         {
                 return ;
     	 }

         mStrategy.loadJackLibrary( );

         if( 0 != mStrategy.newNativeClient( processor ) ) {
            	throw new InstantiationException("error in createClient : fail to create new process");
         }

         try {
        	 setupClient(processor, limit);
         } finally {
             if( !mClient.containsKey(processor.getObjectId()) ){
            	 if (0  != mStrategy.deleteNativeClient(processor) ) {
                	 Log.e(TAG, " fail to kill the processing module process");
                 }
             }
         }
     }
 }

 /**
  * Tears down only a registered id, in the reverse order of register: remove it from mClient,
  * release the reference, then release and delete the native client. Entries in the listener maps
  * are left in place.
  */
 public void unregister(SapaProcessor processor) {

     if (processor == null ) return ;

     synchronized(mClientLock) {
         if( mClient.containsKey( processor.getObjectId() ) ) {
             mClient.remove( processor.getObjectId());
             processor.releaseReference();
             mStrategy.releaseNativeClient(processor);
             mStrategy.deleteNativeClient(processor);
         }
     }

     return ;
 }

 /**
  * Logs each registered processor's client name while holding mClientLock.
  */
 void printRegisteredClientList(){
     Log.d(TAG, "******** SapaProcessor list ********");
     synchronized(mClientLock){
         Set<Integer> keySet = mClient.keySet();
         Iterator<Integer> it = keySet.iterator();

         while(it.hasNext()){
             Integer key = it.next();
             SapaProcessor processor = mClient.get(key);
             Log.d(TAG, processor.getClientName());
         }
     }
     Log.d(TAG, "************************************");
 }

 /**
  * Returns null, not an empty list, when Sapa is not initialized or has no context; otherwise
  * returns whatever PluginInfoLoader loads.
  */
 List<SapaPluginInfo> getAllPlugin() {
 	List<SapaPluginInfo> pluginsInfo = null;

     if (true == Sapa.mIsInitialized) {

     	Context context = Sapa.getContext();
         if (context != null) {
             PluginInfoLoader pluginLoader =

            		    new PluginInfoLoader(Sapa.getContext());

            pluginsInfo = pluginLoader.loadPlugins();
         }
     }
     return pluginsInfo;
 }

  /**
   * Each listener setter replaces any earlier listener for the same id. A null listener is stored,
   * and dispatch then skips it.
   */
  void setClientStatusListener(Integer key, SapaProcessor.StatusListener l) {
     synchronized(mClientStatusListenerLock){
         mClientStatusListener.put(key, l);
     }
 }


  void setClientAudioDeviceControlListener(
		                    Integer key, SapaProcessor.AudioDeviceControlListener l) {
	    synchronized(mClientAudioDeviceControlListenerLock){
            mClientAudioDeviceControlListener.put(key, l);
        }
  }


  void setClientMessageListener(Integer key, SapaProcessor.MessageListener l) {
     synchronized(mClientMessageListenerLock){
         mClientMessageListener.put(key, l);
     }
 }

 /**
  * Entry point for native data events. obj_ref must be a WeakReference to this class, as
  * native_setup_static supplies; a null reference, a different type or a cleared reference drops
  * the event.
  */
 static void postDataEventFromNative(Object obj_ref,
         int what, int arg1, int arg2, ByteBuffer source) {
     SapaServiceInternal eventTarget = null;

     if (obj_ref == null ) {
         Log.v(TAG, "SapaServiceInternal postEventFromNative object reference is null");
         return ;
     }

     if (obj_ref instanceof WeakReference) {
	     Object obj = ((WeakReference) obj_ref).get();
	     if ( obj instanceof SapaServiceInternal) {
		     eventTarget = (SapaServiceInternal)obj;
	     }
     }

     if (eventTarget == null) {
         Log.v(TAG, "SapaServiceInternal postEventFromNative object is null");
         return ;
     }

     if (eventTarget.mEventHandler != null) {
		// Copies the source's remaining bytes into a new direct buffer sized to the source's
		// capacity, then flips it, so the queued message owns its data. For a 256-byte source at
		// position 0, the copy ends with position 0 and limit 256.
		ByteBuffer dest = ByteBuffer.allocateDirect(source.capacity());
		dest.put(source);
		dest.flip();
	    Message m = eventTarget.mEventHandler.obtainMessage(what, arg1, arg2, dest);
	    eventTarget.mEventHandler.sendMessage(m);
	  }
 }

 /**
  * Routes events the same way as the data variant, except that obj is queued as-is, without
  * copying.
  */
 static void postEventFromNative(Object obj_ref,
         int what, int arg1, int arg2, Object obj) {

     SapaServiceInternal eventTarget = null;

     if (obj_ref == null ) {
         Log.v(TAG, "SapaServiceInternal postEventFromNative object reference is null");
         return ;
     }
     if (obj_ref instanceof WeakReference) {
	     Object myObj = ((WeakReference) obj_ref).get();
	     if ( myObj instanceof SapaServiceInternal) {
		     eventTarget = (SapaServiceInternal)myObj;
	     }
     }

     if (eventTarget == null) {
         Log.v(TAG, "SapaServiceInternal postEventFromNative object is null");
         return ;
     }

     if (eventTarget.mEventHandler != null) {
	     Message m = eventTarget.mEventHandler.obtainMessage(what, arg1, arg2, obj);
	     eventTarget.mEventHandler.sendMessage(m);
     }
 }

 /**
  * enable true pauses the audio path and false resumes it. The backend's reply is not examined, so
  * the result is true whenever a backend exists.
  */
 public boolean setPowerSavingEnabled(boolean enable) {
     if( mStrategy == null) return false;

     if (enable) {
         mStrategy.pauseAudioPath("[{\"command\":\"pause_audio_path\"}]");
     } else {
         mStrategy.resumeAudioPath("[{\"command\":\"resume_audio_path\"}]");
     }

     return true;
 }

 /**
  * Returns true regardless of how the backend handles the start_input command.
  */
 public boolean startInput() {
     mStrategy.startInput("[{\"command\":\"start_input\"}]");
     return true;
 }

 public boolean stopInput() {
     mStrategy.stopInput("[{\"command\":\"stop_input\"}]");
     return true;
 }

 /**
  * Builds a four-element array with one object per field, for example
  * [{"command":"setpowersavingpermissionenabled"},{"clientname":"A"},{"isrunning":"true"},{"isenabled":"false"}]
  * when enable is false. isrunning is always the string true. Returns the reply's success flag, or
  * false on a JSON error or when there is no backend.
  */
 private boolean setPowerSavingPermissionEnabled(
		        SapaProcessor client, boolean enable) {

     try {
	    JSONArray jsonArray = new JSONArray();
	    JSONObject jsonObjectCommand = new JSONObject();
	    JSONObject jsonObjectClientName = new JSONObject();
	    JSONObject jsonObjectIsRunning = new JSONObject();
	    JSONObject jsonObjectIsEnabled = new JSONObject();

        jsonObjectCommand.put("command", "setpowersavingpermissionenabled");
        jsonArray.put(jsonObjectCommand);
        jsonObjectClientName.put("clientname", client.getClientName());
        jsonArray.put(jsonObjectClientName);
        jsonObjectIsRunning.put("isrunning","true");
        jsonArray.put(jsonObjectIsRunning);
        if( true == enable )
             jsonObjectIsEnabled.put("isenabled", "true");
        else
        	 jsonObjectIsEnabled.put("isenabled", "false");

        jsonArray.put(jsonObjectIsEnabled);

        if( mStrategy == null) return false;

        ApaCommandResult result = new ApaCommandResult(
        		mStrategy.setPowerSavingPermissionEnabled(jsonArray.toString() ));

        return result.isSuccess();
    } catch (JSONException e) {
        return false;
    }
 }

  /**
   * Sends either the use or the don't-use USB command. The reply is not examined, so the result is
   * true whenever a backend exists.
   */
  public boolean setUseUSBEnabled(boolean enable) {
      if( mStrategy == null)
          return false;

      if( enable )
            mStrategy.useUSBDevice("[{\"command\":\"use_usb_device\"}]");
      else
            mStrategy.dontUseUSBDevice("[{\"command\":\"dont_use_usb_device\"}]");

      return true;
  }

 // value: 1 high, 0 mid, 2 low
 void setGlobalLatencySettingValueChanged(int value) {
     // Values other than 0, 1 and 2 send nothing.
     if(  mStrategy == null) return;

     if (value == 1) {
    	 mStrategy.globalLatencySettingValueChangedHigh(
    			          "[{\"command\":\"global_latency_setting_value_changed_high\"}]");
     } else if (value == 0) {
         mStrategy.globalLatencySettingValueChangedMid(
        		           "[{\"command\":\"global_latency_setting_value_changed_mid\"}]");
     } else if (value == 2) {
         mStrategy.globalLatencySettingValueChangedLow(
        		           "[{\"command\":\"global_latency_setting_value_changed_low\"}]");
     }
 }

 // value: 2 android, 1 sapa
 void setGlobalUSBSettingValueChanged(int value) {
     // Only 1 and 2 send a command; any other value is ignored.
     if( mStrategy == null) return ;

     if (value == 2) {
         mStrategy.globalUSBSettingValueChangedAndroid(
        		 "[{\"command\":\"global_usb_setting_value_changed_android\"}]");
     } else if (value == 1) {
         mStrategy.globalUSBSettingValueChangedSapa(
        		          "[{\"command\":\"global_usb_setting_value_changed_sapa\"}]");
     }
 }

 boolean isAudioUSBDeviceAttached( ) {
	 if( mStrategy == null )
	        return false;

	 // The reply's success flag is read as the attached state, so a failed request reports no
	 // device attached.
	 IsAudioUsbDeviceAttachedCommand command = new IsAudioUsbDeviceAttachedCommand();
	 ApaCommandResult apaResult =
	        new ApaCommandResult(mStrategy.IsAudioUSBDeviceAttached(command.toJson() ));

	 return apaResult.isSuccess();
 }

 boolean setAudioUSBDeviceAttached(boolean isAttached) {
	 if (mStrategy == null)
	        return false;

	 // The flag is sent both inside the JSON command and as a separate argument to the backend.
	 UpdateUsbDeviceInfoCommand command = new UpdateUsbDeviceInfoCommand();
	 ApaCommandResult apaResult = new ApaCommandResult(
	        mStrategy.updateUSBDeviceInfo(command.setAttached(isAttached).toJson(),
	        		                                     isAttached));

    return apaResult.isSuccess();
 }

	 /**
	  * Hands the bound service binder to the backend; without a backend it only logs an error.
	  */
	 public void setApaService(IBinder service) {
	 	if (mStrategy != null)
	 		mStrategy.setApaService(service);
	 	else
			Log.e(TAG, "fail to set apaservice");
	 }

	 public String getClientModuleFileName() {
		// Returns a fixed module file name that does not depend on the backend.
		return "libwave.so";
	 }

	 /**
	  * Returns null without a backend; otherwise returns the backend's result for the given client
	  * name, path and sample rate.
	  */
	 public String getJackClientName( 	String clientName,
                                                         String jamcrackPath,
                                                         int sampleRate) {
	 	if( mStrategy == null ) return null;
		
		return mStrategy.callGetJackClientName( clientName, jamcrackPath, sampleRate);
	 }

	public int sendStream(int binderVisitor, String cmd, ByteBuffer position,
                                                                                               int len ) {
	 	// Returns RETURN_ERROR without a backend; otherwise returns the backend's status code.
	 	// sendCommand below follows the same rule.
	 	if( mStrategy == null ) return RETURN_ERROR;

		return mStrategy.callSendStream(binderVisitor, cmd, position, len);
	 }

    public int sendCommand(int binderVisitor, String json) {
	 	if( mStrategy == null ) return RETURN_ERROR;

		return mStrategy.callSendCommand(binderVisitor, json);
	 }

	 ByteBuffer request( int binderVisitor, String cmd,
                                                          long arg1,  long arg2) {
	 	// Returns null without a backend.
	 	if( mStrategy == null ) return null;

		return mStrategy.callRequest(binderVisitor, cmd, arg1, arg2);
	 }

     /**
      * Gives native code a WeakReference to the singleton, which postEventFromNative and
      * postDataEventFromNative later unwrap. Both getInstance calls here return the same instance.
      */
     static int native_setup_static(String context, int err) {
         return SapaServiceInternal.getInstance()
        		    .native_setup( new WeakReference<SapaServiceInternal>(getInstance()), context, err);
     }
     static void native_release_static(int binderVisitor) {
        SapaServiceInternal.getInstance()
        		   .native_release(binderVisitor);
     }

     /**
      * These two instance natives receive the weak reference created in native_setup_static; the
      * static natives below run without an instance.
      */
     private final native int native_setup(Object sapaservice_ref, String clientName, int err);
     private final native void native_release(int binderVisitor);
     static native  int native_isServiceAttached( );
     static native  int native_attachService(String packageName);
     static native  int native_detachService(String packageName, boolean wait);

     static native  int native_sendCommand(int binderVisitor, String json);
     static native  String native_sendControlCommand(String json);
     static native  int native_newClient(String clientName);
     static native  int native_deleteClient(String clientName);
     static native  ByteBuffer native_request(int binderVisitor, String cmd, long arg1, long arg2 );

     static native  int native_isAPILevelAllowed(int level);
     static native  int native_sendStream(int binderVisitor, String cmd, ByteBuffer position, int len);

     static native  int native_getTargetAPILevel();
     static native  int native_isFeatureSupport(int feature);
     static native  String native_getJackClientName(String clientName, String jampackPath, int sampleRate );
 }
