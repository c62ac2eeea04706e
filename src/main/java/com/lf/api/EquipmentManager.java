/*
 * Runs as an Android bound service that finds an attached USB accessory, gets permission for it
 * and binds to DeviceConnector, which hands each decoded ProtocolCommand frame back through
 * onDataReceived. Frames are dispatched by protocol id. Preset counts, preset lists, preset data
 * and user settings are answered at once, while stream telemetry, multi-chunk result XML, console
 * limits and acknowledgements are decoded and passed to every registered EquipmentObserver. The
 * public send methods encode values into frames and issue them through the stored ServiceBinder,
 * so they need onServiceConnected to have run first. start must precede any exchange with the
 * console, and stop unregisters the receiver and unbinds; with DEBUG_MODE set before construction,
 * a background thread plays a simulated session to the observers instead.
 */
package com.lf.api;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbAccessory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.future.usb.UsbManager;
import com.lf.api.constants.WorkoutState;
import com.lf.api.controller.ByteArrayHolder;
import com.lf.api.controller.usb.DeviceConnector;
import com.lf.api.controller.usb.LogWriter;
import com.lf.api.controller.usb.ProtocolCommand;
import com.lf.api.controller.usb.WorkoutResultData;
import com.lf.api.exceptions.DeviceNotAttachedException;
import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.exceptions.InvalidProtocolException;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;
import com.lf.api.models.interfaces.ServiceListener;
import com.lf.api.utils.ByteArrayHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Service that is also the ServiceListener registered with DeviceConnector, so console frames and
 * disconnects arrive here. A static reference to the latest instance lets callbacks and other
 * components reach it through getInstance.
 */
@SuppressLint("NewApi")
public class EquipmentManager extends Service implements ServiceListener {
        public static final String TAG = "EquipmentManager";
        /**
         * Intent extra key under which bindToService passes the accessory serial to
         * DeviceConnector.
         */
        public static final String KEY_ACCESSORY_SERIAL = "com.lf.api.controller.usb.ACCESSORY";
        /**
         * Action of the broadcast PendingIntent handed to requestPermission; usbReceiver listens
         * for it to learn whether the user granted access.
         */
        private static final String ACTION_USB_PERMISSION = "com.lf.api.controller.usb.USB_PERMISSION";


        /**
         * Held in a concurrent skip-list set so the notify loops can iterate while observers are
         * added or removed from other threads without ConcurrentModificationException; iteration
         * order follows the comparator built in the constructor.
         */
        private ConcurrentSkipListSet<EquipmentObserver> _observerCollections;
        /**
         * Two parallel pairs of accessory and manager fields: the platform android.hardware.usb
         * types, used from API 12 or when the add-on classes fail to load, and the
         * com.android.future.usb add-on types, used below API 12 or when the platform classes are
         * missing.
         */
        private UsbAccessory _usbAccessory_comusb;
        private com.android.future.usb.UsbAccessory _usbAccessory_comfuture;
        private android.hardware.usb.UsbManager _usbManager_comusb;
        private UsbManager _usbManager_comfuture;
        
        public static final int notificationID = 123123123;
        /**
         * Overwritten by every construction; getInstance returns it and onServiceConnected reaches
         * the observers through it.
         */
        private static EquipmentManager _instance;
        /**
         * Returned from onBind so in-process clients can reach this service object directly.
         */
        private LocalBinder _localBinder = new LocalBinder();
        /**
         * Created in initAccessory, so start must have run initAccessory before it passes this
         * intent to requestPermission.
         */
        private PendingIntent _permissionIntent;
        /**
         * Keeps start from stacking permission dialogs: set when a request is made, cleared by
         * usbReceiver once the answer arrives, and read and written only while holding the
         * usbReceiver lock.
         */
        private boolean _permissionRequestPending;
        /**
         * Snapshot of presets gathered from observers when the console asks for the number of
         * presets. Later GET_PRESET_LIST and GET_PRESET_DATA requests refer to positions in this
         * list, so it must stay unchanged between those requests.
         */
        private ArrayList<WorkoutPreset> _filteredDeviceWorkouts;
        /**
         * Result file being assembled from SEND_RESULTS_FILE_NAME and SEND_RESULTS_FILE_DATA
         * frames; a new name frame replaces it.
         */
        private WorkoutResultData _currentResult = null;

        /**
         * Binder to DeviceConnector, set in onServiceConnected and nulled by unbindFromService;
         * every issueCommand call in this class goes through it.
         */
        private DeviceConnector.ServiceBinder _serviceBinder;
        /**
         * Listener id returned by registerListener, needed to unregister this service when
         * unbinding.
         */
        private int _binderId;
        /**
         * Filled by initAccessory from the accessory's version string, then overwritten by a
         * RETURN_CONSOLE_VERSION frame as three dotted numbers.
         */
        private String _consoleVersion = "";

        /**
         * Read once in the constructor, so it must be set before Android creates the service.
         */
        public static boolean DEBUG_MODE = false; //Extended: will provide fake API activities

        /**
         * Android creates the service object. The constructor prepares the preset list and
         * observer set and publishes itself as the static instance.
         */
        public EquipmentManager(){
                _filteredDeviceWorkouts = new ArrayList<WorkoutPreset>();
                // equal observers are treated as duplicates, all others are kept in identity hash order
                _observerCollections = new ConcurrentSkipListSet<EquipmentObserver>(new Comparator<EquipmentObserver>() {
                        @Override
                        public int compare(EquipmentObserver lhs, EquipmentObserver rhs) {
                                // Returning 0 for equal observers makes add reject the second of
                                // two equal objects. Unequal ones get -1 or 1 from their identity
                                // hash codes, which fixes their order in the set.
                                return lhs.equals(rhs) ? 0 : System.identityHashCode(lhs) < System.identityHashCode(rhs) ? -1 : 1;
                        }
                });
                _instance = this;
                if(DEBUG_MODE){
                        // The thread sleeps three seconds before its first notification, leaving
                        // time for observers to register.
                        new DebugThread().start();
                }
        }


        @SuppressLint("NewApi")
		private void initAccessory(){
        		// Below API 12 the add-on library is tried first; if its classes cannot be loaded
        		// at runtime, the NoClassDefFoundError sends the lookup to the platform USB
        		// manager.
        		if(Build.VERSION.SDK_INT<12) {
                        try{ 
                                _usbManager_comfuture = UsbManager.getInstance(this);
                                com.android.future.usb.UsbAccessory[] accessories = _usbManager_comfuture.getAccessoryList(); 
                                if(accessories != null){
                                        // Only the first accessory in the list is used, and any
                                        // others are ignored. When the list is null, the fields
                                        // and _consoleVersion keep their previous values.
                                        _usbAccessory_comfuture = accessories[0];
                                       _consoleVersion = _usbAccessory_comfuture.getVersion();
                                        Log.e("LFOPEN", "ACCESSORY COUNT:"+accessories.length+", consolenameversion:"+_consoleVersion);
                                }
                        }
                        catch(NoClassDefFoundError ex){
                                // Fallback to the platform manager when the add-on classes are
                                // absent.
                                _usbManager_comusb = (android.hardware.usb.UsbManager)getSystemService(Context.USB_SERVICE);
                                UsbAccessory[] accessories = _usbManager_comusb.getAccessoryList();
                                if(accessories != null){
                                        _usbAccessory_comusb = accessories[0];
                                        _consoleVersion = _usbAccessory_comusb.getVersion();
                                        Log.e("LFOPEN", "ACCESSORY COUNT:"+accessories.length+", consolenameversion:"+_consoleVersion );
                                }

                        }
                }
                else{
                        try  {
                        		// From API 12 the platform manager is used first, with the add-on
                        		// library as the fallback.
                        		_usbManager_comusb = (android.hardware.usb.UsbManager)getSystemService(Context.USB_SERVICE);
                        		UsbAccessory[] accessories = _usbManager_comusb.getAccessoryList();
        						if(accessories != null){
        						_usbAccessory_comusb = accessories[0];
        						_consoleVersion = _usbAccessory_comusb.getVersion();
        								Log.e("LFOPEN", "ACCESSORY COUNT:"+accessories.length+", consolenameversion:"+_consoleVersion );
        						}
        					}
        					catch (Exception e) {
        						// Any exception from the platform lookup is reported to observers
        						// as an "incompatibleDevice" error, and no accessory is stored.
        						notifyObserversOnError(new Exception("incompatibleDevice"));

        					} catch (NoClassDefFoundError e) {
        						// If a platform class cannot be loaded, the add-on library is
        						// tried instead.
        						_usbManager_comfuture = UsbManager.getInstance(this);
    	                		com.android.future.usb.UsbAccessory [] accessories = _usbManager_comfuture.getAccessoryList();
    	                		
    	                		if(accessories != null) {
    		                		_usbAccessory_comfuture = accessories[0];
    		                		_consoleVersion = _usbAccessory_comfuture.getVersion();
    		                		Log.e("LFOPEN", "ACCESSORY COUNT:" + accessories.length + ", consolenameversion:" + _consoleVersion);
    		                	}
        					}

                } 
                // The permission intent and receiver are set up whether or not an accessory was
                // found, so permission answers and detach broadcasts are still caught later.
                _permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION),0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                filter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
                // Matched by unregisterReceiver in stop.
                registerReceiver(usbReceiver, filter);
                // Observers receive onInit after setup even when no accessory was found; a missing
                // accessory is reported separately by start.
                notifyObserversOnInit();
        }
        
        /**
         * Each notifyObserversOn method follows this pattern: return early when there are no
         * observers, otherwise call the matching callback on each non-null observer in set order,
         * on the calling thread. This one answers a GET_USER_INFO frame, and observers are
         * expected to reply through returnUserInfo.
         */
        private void notifyObserversOnAutoLoginRequest(){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onAutoLoginRequest();
        		}
        	}
        }

		/**
		 * Fired from initAccessory and from DebugThread.
		 */
		private void notifyObserversOnInit() {
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onInit();
        		}
        	}

        }
        /**
         * Fired from onBind when a client binds to this service, before any link to
         * DeviceConnector exists.
         */
        private void notifyObserversOnConnection(){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onConnection();
        		}
        	}
        }
        /**
         * Fired once DeviceConnector's binder has accepted this service as a listener, and before
         * the console queries are sent.
         */
        private void notifyObserversOnConnected(){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onConnected();
        		}
        	}
        }
        /**
         * Public so other code can report errors through the same channel; a null exception is
         * dropped without notifying anyone.
         */
        public void notifyObserversOnError(Exception e){
        	if (e == null || _observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onError(e);
        		}
        	}
        }
        /**
         * Returns null until the first service instance has been constructed.
         */
        public static EquipmentManager getInstance() {
                return _instance;
        }
        
        @Override
        public void onCreate() {
        	super.onCreate();
		}
        
        /**
         * An observer equal to one already held is ignored by the set. Unlike unregisterObserver,
         * this does no license check.
         */
        public void registerObserver(EquipmentObserver pObserver) {
        	_observerCollections.add(pObserver);
        	Log.i(TAG, "observer added... new size:" + _observerCollections.size() + "toString" + _observerCollections.toString());
        }
        /**
         * With an invalid license, observers get an InvalidLicenseException and the observer stays
         * registered.
         */
        public void unregisterObserver(EquipmentObserver pObserver) {
        	if (!License.getInstance().isLicenseValid()) {
                notifyObserversOnError(new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home"));
                return;
        	}
        	_observerCollections.remove(pObserver);
        }
        /**
         * Returns null on an invalid license. Otherwise it returns the accessory version or the
         * dotted version from a RETURN_CONSOLE_VERSION frame, and it stays empty until one of
         * those is read.
         */
        public String getConsoleVersion() {
                if (!License.getInstance().isLicenseValid()) {
                        notifyObserversOnError(new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home"));
                        return null;
                } else {
                        return _consoleVersion;
                }
        }

        /**
         * Every bind reports onConnection to the current observers and returns the same local
         * binder.
         */
        public IBinder onBind(Intent intent) {
        	notifyObserversOnConnection();
        	return _localBinder;
        }
        
        /**
         * Performs only the license check and its error notification.
         */
        public void onPause(){
                if (!License.getInstance().isLicenseValid()) {
                        notifyObserversOnError(new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home"));
                        return;
                }
        }

        @Override
        public void onDestroy(){
                // Releases the receiver and the DeviceConnector binding together with the service.
                stop();
        	super.onDestroy();
        }
        /**
         * Clears without a license check, unlike unregisterObserver.
         */
        public void unregisterAllObservers() {
        	if (_observerCollections != null) {
        		_observerCollections.clear();
        	}
        }    
        /**
         * Replaces all observers with the one given. The constructor always creates the set, so
         * the clear branch is the one normally taken.
         */
        public void setSingleObserver(EquipmentObserver observer){
        	if (_observerCollections == null) {
        		_observerCollections = new ConcurrentSkipListSet<EquipmentObserver>();
        	} else {
        		_observerCollections.clear();
        	}
                _observerCollections.add(observer);
        }


        /**
         * Each step is in its own try block so that a failure, such as unregistering a receiver
         * that was never registered, does not stop the unbinding.
         */
        public void stop(){
                started = false;
                try{
                        unregisterReceiver(usbReceiver);
                }
                catch(Exception ex){
                        
                }
                try{
                        unbindFromService();
                }
                catch(Exception ex){
                        
                }
        }

        
        /**
         * Big-endian short taken from the first two bytes of a GET_NUMBER_OF_PRESETS frame; stays
         * 0 until such a frame arrives.
         */
        private Integer deviceType = 0;
        public Integer getDeviceType(){
                return deviceType;
        }
        /**
         * True when the accessory stored by initAccessory is still in the accessory list read
         * again in start.
         */
        private boolean _stillActive;
        /**
         * Connects in order: license check, accessory lookup, a check that the accessory is still
         * attached, then either binding straight away when permission is held or one permission
         * request whose answer reaches usbReceiver.
         */
        public void start(){
                if (!License.getInstance().isLicenseValid()) {
                        notifyObserversOnError(new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home"));
                        return;
                }
        	started = true;

                // Runs on every start, so the receiver is registered and the accessory read again
                // each time.
                initAccessory();
        		if(Build.VERSION.SDK_INT<12) {
	                // Reads the accessory list again to confirm the stored accessory is still
	                // present.
	                com.android.future.usb.UsbAccessory[] accessories = UsbManager.getInstance(this).getAccessoryList();
	                _stillActive = false;
	                // The loop stops at the first match or at once when the list is null.
	                for(int i=0;
	                                (accessories != null) && (i<accessories.length) && !_stillActive;
	                                i++){
	                        if(accessories[i].equals(_usbAccessory_comfuture)){
	                                _stillActive = true;
	                        }
	                }
	                // A vanished accessory clears the stored field and is reported to observers.
	                if(!_stillActive){
	                        _usbAccessory_comfuture = null;
	                        notifyObserversOnError(new DeviceNotAttachedException());

	                        
	                }
	                if (_usbAccessory_comfuture != null) {              
	                        // With permission already held, binding starts right away; otherwise
	                        // the system asks the user and usbReceiver binds once access is
	                        // granted.
	                        if (UsbManager.getInstance(this).hasPermission(_usbAccessory_comfuture)) {
	                                openAccessory();
	                        } else {
	                                LogWriter.getInstance(null).addToLog("get new permission");
	                                // Locks the usbReceiver object, the same object its onReceive
	                                // locks as this, so the check-and-set of the pending flag here
	                                // cannot interleave with its reset there.
	                                synchronized (usbReceiver) {
	                                        if (!_permissionRequestPending) {
	                                                UsbManager.getInstance(this).requestPermission(_usbAccessory_comfuture, _permissionIntent);
	                                                _permissionRequestPending = true;
	                                        }
	                                }
	                        }
	                } else {
	                	notifyObserversOnError(new DeviceNotAttachedException());
	                }
        		}
        		else{
        			try{
        				// Mirrors the branch above with the platform USB manager and fields.
        				UsbAccessory[] accessories = ((android.hardware.usb.UsbManager)getSystemService(Context.USB_SERVICE)).getAccessoryList();
	 	                _stillActive = false;
	 	                for(int i=0;
	 	                                (accessories != null) && (i<accessories.length) && !_stillActive;
	 	                                i++){
	 	                        if(accessories[i].equals(_usbAccessory_comusb)){
	 	                                _stillActive = true;
	 	                        }
	 	                }
	 	                if(!_stillActive){
	 	                        _usbAccessory_comusb = null;
	 	                        notifyObserversOnError(new DeviceNotAttachedException());

	 	                        
	 	                }
	 	                
	 	                if (_usbAccessory_comusb != null) {              
	 	                        if (((android.hardware.usb.UsbManager)getSystemService(Context.USB_SERVICE)).hasPermission(_usbAccessory_comusb)) {                                
	 	                                openAccessory();
	 	                        } else {
	 	                                LogWriter.getInstance(null).addToLog("get new permission");
	 	                                synchronized (usbReceiver) {
	 	                                        if (!_permissionRequestPending) {
	 	                                                ((android.hardware.usb.UsbManager)getSystemService(Context.USB_SERVICE)).requestPermission(_usbAccessory_comusb, _permissionIntent);
	 	                                                _permissionRequestPending = true;
	 	                                        }
	 	                                }
	 	                        }
	 	                } else {
	 	                	notifyObserversOnError(new DeviceNotAttachedException());
	 	                }
        			} catch (Exception ex) {
        				
        			}
        		}
        }
        /**
         * Keeps a second preset-count worker from starting while one is running; volatile because
         * the worker thread clears it.
         */
        private volatile boolean isSending = false;

        
        
        /**
         * Called by DeviceConnector for each decoded frame and dispatched on mProtocolId. Most
         * cases decode mProtocolMessage and notify observers, while the preset and settings
         * requests are answered through _serviceBinder.
         */
        @Override
        public void onDataReceived(final ProtocolCommand pCommand) {

                        switch(pCommand.mProtocolId){
                            
                                case ProtocolCommand.GET_NUMBER_OF_PRESETS: 
                                		// The count reply is built on a new thread. A
                                		// GET_NUMBER_OF_PRESETS arriving while one is still being
                                		// handled is dropped, not queued.
                                		if(!isSending){
                                				isSending = true;
                                				new Thread(){
                                					public void run(){
                                								// sendNumberOfPresets runs on this worker thread, so
                                								// observer onSendingWorkoutPreset callbacks are
                                								// called off the dispatch thread.
                                								sendNumberOfPresets(pCommand);
                                								Log.e("console","sendNumberPresets");
                                								isSending = false;
                                					}
                                				}.start();  
                                		}
                                        break;

                                case ProtocolCommand.GET_PRESET_LIST:
                                        // Handled on the dispatch thread and relies on
                                        // _filteredDeviceWorkouts having been filled by an earlier
                                        // count request.
                                        returnPresetList(pCommand);
                        		        Log.e("console","GET_PRESET_LIST");
                                        break;

                                case ProtocolCommand.GET_PRESET_DATA:
                                        // The preset is sent before observers hear that it went
                                        // out.
                                        returnPresetData(pCommand);
                                        notifyObserversOnWorkoutPresetSent();
                                        break;

                                case ProtocolCommand.SEND_RESULTS_FILE_NAME:
                                case ProtocolCommand.SEND_RESULTS_FILE_DATA:
                                        // Both frame kinds go to receiveResultsData, which tells
                                        // them apart by protocol id.
                                        receiveResultsData(pCommand);
                                        break;

                                case ProtocolCommand.RETURN_CONSOLE_VERSION:
                                        // For example, a payload starting 1, 5, 2 yields "1.5.2".
                                        this._consoleVersion =  pCommand.mProtocolMessage[0]+"."+pCommand.mProtocolMessage[1]+"."+pCommand.mProtocolMessage[2];
                                        break;

                                case ProtocolCommand.SEND_STREAM_DATA:
                                        notifyObserversOnStreamReceived(processStream(pCommand));
                                        break;

                                 case ProtocolCommand.RET_CONSOLE_UNITS:
                                	// The first payload value is narrowed to a byte before it is
                                	// passed on.
                                	notifyObserversOnConsoleUnitsReceived((byte)pCommand.mProtocolMessage[0]);
                                    break;
                                
                                 case ProtocolCommand.RET_CONSOLE_MAX_TIME:
                                	notifyObserversOnConsoleMaxTimeReceived(pCommand.mProtocolMessage[0]);
                                	 break;
                                	 
                                 case ProtocolCommand.RET_CONSOLE_MAX_INCLINE:
                                     // The first value holds tenths and the second whole units: 5
                                     // and 12 give (5 + 120) / 10.0 = 12.5.
                                     double maxIncline = (pCommand.mProtocolMessage[0] + 10 * pCommand.mProtocolMessage[1]) / 10.0;
                                     notifyObserversOnConsoleMaxInclineReceived(maxIncline);
                                        break;

                                 case ProtocolCommand.SET_WORKOUT_INCLINE_ACK:
                                	// The acknowledgement notifiers turn this status byte into a
                                	// boolean that is true only for 0x01.
                                	notifyObserversOnSetWorkoutInclineAckReceived((byte)pCommand.mProtocolMessage[0]);
                                        Log.d("sample","lfopen ack incline");
                                        break;
                                    	
                                 case ProtocolCommand.SET_WORKOUT_WATTS_ACK:
                                	notifyObserversOnSetWorkoutWattsAckReceived((byte)pCommand.mProtocolMessage[0]);
                                        Log.d("sample","lfopen ack watts");
                                	 break;
                                	 
                                 case ProtocolCommand.SET_WORKOUT_LEVEL_ACK:
                                	notifyObserversOnSetWorkoutLevelAckReceived((byte)pCommand.mProtocolMessage[0]);  	 
                                     Log.d("sample","lfopen ack level");
                                	break;
                                
                                 case ProtocolCommand.SET_WORKOUT_THR_ACK:
                                     notifyObserversOnSetWorkoutThrAckReceived((byte)pCommand.mProtocolMessage[0]);                                  	 
                                     Log.d("sample","lfopen ack thr");
                                     break;
                                
                                 case ProtocolCommand.SHOW_CONSOLE_MESSAGE_ACK:     
                                     notifyObserversOnShowConsoleMessageAckReceived((byte)pCommand.mProtocolMessage[0]);
                                	break;
                                
                                case ProtocolCommand.GET_USER_INFO:                                 	
                                     // Observers are asked for user data, and the answer is
                                     // expected later through returnUserInfo.
                                     notifyObserversOnAutoLoginRequest();
                                        break;
                                        
                                case ProtocolCommand.GET_USER_SETTINGS:								
                                     // Answered at once with the fixed settings XML.
                                     returnUserSettings();
                                        break;

                        default:
            // Ids inside the valid range without a case are ignored; only ids at or above
            // NUMBER_OF_COMMANDS or below 1 produce InvalidProtocolException.
            if (pCommand.mProtocolId >= ProtocolCommand.NUMBER_OF_COMMANDS || pCommand.mProtocolId < 0x01){
            	notifyObserversOnError(new InvalidProtocolException());
            }

                        }

        }


        @Override
        public void onDeviceDisconnected() {
                // Broadcasts FILTER_STREAM_DISCONNECT so any receiver in the app learns of the
                // loss, then tells observers.
                sendBroadcast(new Intent(EquipmentManager.FILTER_STREAM_DISCONNECT));  
               	notifyObserversOnDisconnected();
        }
        
        private void notifyObserversOnDisconnected() {
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
            EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onDisconnected();
        		}
        	}

        }
        /**
         * Fired after returnPresetData has issued the preset and at the end of the DebugThread
         * preset step.
         */
        private void notifyObserversOnWorkoutPresetSent() {
           	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
            EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onWorkoutPresetSent();
        		}
        	}            
        }
        
        
        /**
         * A null stream is dropped before any observer is called.
         */
        private void notifyObserversOnStreamReceived(WorkoutStream pWorkoutStream) {
        	if (pWorkoutStream == null || _observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	Log.d("lfopen", "march3: obserservers with size:" + _observerCollections.size());
            EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onStreamReceived(pWorkoutStream);
        		}
        	}
        }
        /**
         * Runs on the delayedOnPauseHandler thread, not on the thread that decoded the stream.
         */
        private void notifyObserversOnWorkoutPaused() {
            	Iterator<EquipmentObserver> it = _observerCollections.iterator();
            	while (it.hasNext()) {
            		EquipmentObserver o = it.next();
            		if (o != null) {
            			o.onWorkoutPaused();
            		}
        	}

        }
    /**
     * Called from processStream on the first ACTIVE stream after a pause.
     */
    private void notifyObserversOnWorkoutResume() {
    	Iterator<EquipmentObserver> it = _observerCollections.iterator();
    	while (it.hasNext()) {
    		EquipmentObserver o = it.next();
    		if (o != null) {
    			o.onWorkoutResume();
    		}
    	}		
	}
        /**
         * Null results are dropped; there is no empty-set check, and iterating an empty set simply
         * calls nothing.
         */
        private void notifyObserversOnWorkoutResultReceived(WorkoutResult pWorkoutResult) {
        	if (pWorkoutResult == null) {
        		return;
        	}
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		EquipmentObserver o = it.next();
        		if (o != null) {
        			o.onWorkoutResultReceived(pWorkoutResult);
        		}
        	}
        }

        @SuppressLint("NewApi")
		private void bindToService() {
                Intent i = new Intent(this, DeviceConnector.class);
                if(Build.VERSION.SDK_INT<12) {
                        if (_usbAccessory_comfuture != null) {                      
                                i.putExtra(KEY_ACCESSORY_SERIAL, _usbAccessory_comfuture.getSerial());
                        }
                }
                else{
                        try{
                                // The platform field is read inside the try so that a missing
                                // platform class falls back to the add-on accessory serial.
                                if (_usbAccessory_comusb != null) {                     
                                        i.putExtra(KEY_ACCESSORY_SERIAL, _usbAccessory_comusb.getSerial());
                                }
                        }
                        catch(NoClassDefFoundError ex){
                                if (_usbAccessory_comfuture != null) {                      
                                        i.putExtra(KEY_ACCESSORY_SERIAL, _usbAccessory_comfuture.getSerial());
                                }
                        }
                }
                bindService(i, mConnection, Context.BIND_AUTO_CREATE);

        }
        private void openAccessory() {
        	// Opening the accessory consists only of binding to DeviceConnector; the connection
        	// steps follow in mConnection.
        	bindToService();
        }

        private void closeAccessory() {
        	try{
        		// Clears the add-on accessory reference; the platform reference is cleared only in
        		// the NoClassDefFoundError branch.
        		_usbAccessory_comfuture = null;
        	} catch (NoClassDefFoundError e){
        		_usbAccessory_comusb = null;
        	}
        }

        /**
         * Handles the permission answer requested in start and accessory detach broadcasts
         * registered in initAccessory.
         */
        private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

                public void onReceive(Context context, Intent intent) {
                        
                        LogWriter.getInstance(null).addToLog("Broadcast received");

                        String action = intent.getAction();
                        String detachedAction = "";
                        if(Build.VERSION.SDK_INT<12){
                                // The accessory is read from every broadcast, replacing the stored
                                // field even for detach intents.
                                _usbAccessory_comfuture = UsbManager.getAccessory(intent);
                                detachedAction = "android.hardware.usb.action.USB_ACCESSORY_DETACHED";
                        }
                        else{
                                // "accessory" and "permission" are the platform UsbManager extra
                                // keys for the accessory and the granted flag.
                                _usbAccessory_comusb = (UsbAccessory) intent.getParcelableExtra("accessory");
                                detachedAction = "android.hardware.usb.action.USB_ACCESSORY_DETACHED";
                        } 
                        // A grant binds to DeviceConnector and a denial is only logged. Either way
                        // the pending flag is cleared, so a later start can ask again.
                        if (ACTION_USB_PERMISSION.equals(action)) {
                                synchronized (this) {
                                        if (intent.getBooleanExtra("permission", false)) {
                                                LogWriter.getInstance(null).addToLog("Permission granted, connecting");
                                                openAccessory();
                                        } else {
                                                LogWriter.getInstance(null).addToLog("permission denied for accessory ");
                                        }
                                        _permissionRequestPending = false;
                                }
                        }
                        else  if (detachedAction.equals(action)) {
                                // Drops the accessory and notifies observers; the DeviceConnector
                                // binding remains until stop or a service disconnect.
                                closeAccessory();
                                notifyObserversOnDisconnected();
                        } else {
                                LogWriter.getInstance(null).addToLog("ACCESSORY ELSE");
                        }
                }
        };



        /**
         * Service binding
         */
		private ServiceConnection mConnection = new ServiceConnection() {
        		
                // Stores the binder, registers as listener, tells observers they are connected,
                // then asks the console for version, units, maximum time and maximum incline. The
                // replies come back through onDataReceived. An exception anywhere skips the
                // remaining requests silently.
                public void onServiceConnected(ComponentName className, IBinder binder) {
                        try{
                                _serviceBinder = (DeviceConnector.ServiceBinder) binder;
                                _binderId = _serviceBinder.registerListener(EquipmentManager.this); 
                                // Reaches the observers through the static instance, which is
                                // normally this same object.
                                EquipmentManager.getInstance().notifyObserversOnConnected();
                                _serviceBinder.issueCommand(new ProtocolCommand(ProtocolCommand.GET_CONSOLE_VERSION, new int[0]));               
                                sendGetConsoleUnits();
                                sendGetConsoleMaxTime();
                                sendGetConsoleMaxIncline();
                        }
                        catch(Exception ex){
                        	
                        }
                }
                // When DeviceConnector goes away unexpectedly, the stored binder and listener
                // registration are released.
                public void onServiceDisconnected(ComponentName className) {
                    try{ 
                            unbindFromService();
                    }
                    catch(Exception ex){
                            ex.printStackTrace();
                    }
                }

        };
        /**
         * Each release step is guarded separately so one failure does not block the other.
         * Afterwards _serviceBinder is null, so the send methods must not be called until the next
         * connection.
         */
        private void unbindFromService() throws Exception {
        	 if(_serviceBinder!=null){
                     try{
                             _serviceBinder.unregisterListener(_binderId);
                     }catch(Exception ex){}
                     
                     try{
                     		unbindService(mConnection);
                     }
                     catch(Exception ex){
                     	
                     }
                     _serviceBinder = null;
             }
        }
        
        
        
        /**
         * Only numbers the stream log lines.
         */
        int streamCount = 0; 


        /**
         * Decodes a telemetry frame in which byte 0 is not read. Bytes 1 to 22 hold eleven
         * big-endian shorts, 23 and 24 hold incline values, 25 and 26 heart rates, 27 and 28
         * resistance, 29 the level and 30 the state. For example, bytes 1 and 2 of 0x01 and 0x2C
         * give 300 elapsed seconds.
         */
        private WorkoutStream processStream(ProtocolCommand pProtocolCommand) {
                
                byte [] temp = ByteArrayHelper.intArrayToByteArray(pProtocolCommand.mProtocolMessage);
                Log.e("stream", (++streamCount)+":"+ByteArrayHelper.arrayToReadableString(temp.length, temp));
                
                WorkoutStream stream = new WorkoutStream();
                
                // Each two-byte field gets a new buffer, and getShort(0) reads from absolute index
                // 0 whatever position the puts left behind.
                ByteBuffer transformer = ByteBuffer.allocate(2);
                try{
                transformer.put((byte)pProtocolCommand.mProtocolMessage[1]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[2]);
                stream.setWorkoutElapseSeconds(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("1");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[3]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[4]);
                stream.setTargetWorkoutSeconds(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("2");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[5]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[6]);
                short calories = transformer.getShort(0);
                stream.setAccumulatedCalories(calories);        
                LogWriter.getInstance(null).addToLog("3");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[7]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[8]);
                stream.setTargetCalories(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("4");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[9]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[10]);
                LogWriter.getInstance(null).addToLog("5");
                stream.setAccumulatedDistance(transformer.getShort(0));
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[11]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[12]);
                stream.setTargetDistance(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("6");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[13]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[14]);
                stream.setAccumulatedDistanceClimbed(Math.round(transformer.getShort(0)));
                LogWriter.getInstance(null).addToLog("7");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[15]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[16]);
                stream.setTargetDistanceClibmed(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("8");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[17]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[18]);
                stream.setCurrentSpeedRPM(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("9");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[19]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[20]);
                stream.setCurrentSpeed(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("10");
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[21]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[22]);
                stream.setTargetSpeed(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("11");
                // Single-byte fields are passed through as signed values.
                stream.setCurrentIncline(pProtocolCommand.mProtocolMessage[23]);
                LogWriter.getInstance(null).addToLog("12");
                stream.setTargetIncline(pProtocolCommand.mProtocolMessage[24]);
                LogWriter.getInstance(null).addToLog("13");
                // heart rate is an unsigned byte
                int heartRate = pProtocolCommand.mProtocolMessage[25];
                // For example, a raw -106 becomes 150 beats per minute.
                if(heartRate<0)
                        heartRate += 256;
                stream.setCurrentHeartRate(heartRate);
                LogWriter.getInstance(null).addToLog("14");
                // The target heart rate gets no unsigned adjustment, so values above 127 arrive
                // negative.
                stream.setTargetHeartRate(pProtocolCommand.mProtocolMessage[26]);
                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[27]);
                transformer.put((byte)pProtocolCommand.mProtocolMessage[28]);
                stream.setCurrentResistance(transformer.getShort(0));
                LogWriter.getInstance(null).addToLog("15");
                stream.setCurrentLevel(pProtocolCommand.mProtocolMessage[29]);
                LogWriter.getInstance(null).addToLog("16");
                stream.setWorkoutState(pProtocolCommand.mProtocolMessage[30]);
                LogWriter.getInstance(null).addToLog("17");
                } catch (Exception ex) {
                	LogWriter.getInstance(null).addToLog("exception on stream" + ex);
                }
                
                // Pause tracking: the first ACTIVE stream after a pause fires onWorkoutResume at
                // once, while a new PAUSED state posts onWorkoutPaused through the handler.
                // Because isOnPause is set, repeated PAUSED streams do not post it again.
                if(isOnPause && stream.getWorkoutState() == WorkoutState.ACTIVE){
                	notifyObserversOnWorkoutResume();
                	isOnPause = false;
                }
                if(!isOnPause && stream.getWorkoutState() == WorkoutState.PAUSED){
                        isOnPause = true;
                        delayedOnPauseHandler.post(delayedOnPause);                     
                }
                // Summary and cooldown clear the flag without a resume notification, so the next
                // PAUSED is reported again.
                if(stream.getWorkoutState() == WorkoutState.WORKOUTSUMMARY || stream.getWorkoutState() == WorkoutState.COOLDOWN) {
                	isOnPause = false;
                }
                
                return stream;
        }
        /**
         * True between a PAUSED stream and the next ACTIVE, WORKOUTSUMMARY or COOLDOWN stream.
         */
        private boolean isOnPause = false;
        private static long TIME_TO_SEND_THRESHOLD_STREAM_ON_PAUSE = 1500;
        
        /**
         * Created during construction, so it is bound to the looper of the thread that creates the
         * service, and pause notifications run there.
         */
        private Handler delayedOnPauseHandler = new Handler();
        private Runnable delayedOnPause = new Runnable() {
                @Override
                public void run() {
                        notifyObserversOnWorkoutPaused();
                }
        };
        /**
         * Broadcast action sent from onDeviceDisconnected.
         */
        public static final String FILTER_STREAM_DISCONNECT = "com.lf.api.EquipmentManager.STREAM_DISCONNECT";
        
        /**
         * Runs on the worker thread started by onDataReceived. It records the device type,
         * rebuilds the preset snapshot from the observers, then tells the console how many presets
         * exist. A null frame leaves deviceType unchanged and sets started instead.
         */
        private void sendNumberOfPresets(ProtocolCommand data ) {
        	if(data!=null) {
        		ByteBuffer transformer = ByteBuffer.allocate(2);
        		transformer.put((byte)data.mProtocolMessage[0]);
        		transformer.put((byte)data.mProtocolMessage[1]);
                // For example, bytes 0x00 and 0x20 give device type 32.
                deviceType = (int)transformer.getShort(0);
        	}
        	else started = true;

                // The snapshot is rebuilt before the count is sent, so the indexes in the
                // console's later requests match this list.
                _filteredDeviceWorkouts.clear();
                
                List<WorkoutPreset> list =  getWorkoutlistfromObservers();
                if(list!=null && list.size() > 0){
                        _filteredDeviceWorkouts.addAll(list);
                }
                
                try {
                        ProtocolCommand numPresets = ProtocolCommand.returnNumberOfPreset(_filteredDeviceWorkouts.size());
                        // Failures, including a null binder, are swallowed, and the console then
                        // gets no count reply.
                        _serviceBinder.issueCommand(numPresets);
                        LogWriter.getInstance(null).addToLog("Send number of prelists.");
                } catch (Exception e) {
                }
        }
        /**
         * Concatenates every observer's presets in set order and returns an empty list when there
         * are no observers. Each observer's onSendingWorkoutPreset is called twice, once for the
         * null test and once for the copy, so it should return the same list both times.
         */
        public List<WorkoutPreset> getWorkoutlistfromObservers(){
                List<WorkoutPreset> workoutlist = new ArrayList<WorkoutPreset>();
                
                
                if (_observerCollections == null || _observerCollections.size() == 0) {
                        return workoutlist;
                }
                EquipmentObserver o;
                Iterator<EquipmentObserver> it = _observerCollections.iterator();
                while (it.hasNext()) {
                        o = it.next();
                        if (o != null && o.onSendingWorkoutPreset()!=null) {
                                workoutlist.addAll(o.onSendingWorkoutPreset());
                        }
                }
                return workoutlist;
        }

        /**
         * Returns true whenever _consoleVersion is non-null, including its initial value before
         * any accessory has been read.
         */
        public boolean isUSBAccessoryCompatible(){ 
                if (_consoleVersion == null) {
                        return false;
                }
                return true;
        }
        
        /**
         * Reads the start index and count as big-endian shorts and replies with the names of that
         * slice of the preset snapshot.
         */
        private void returnPresetList(ProtocolCommand data) {

        		String presetName = "Android CardioQuest";
                ByteBuffer transformer = ByteBuffer.allocate(2);
                transformer.put((byte)data.mProtocolMessage[0]);
                transformer.put((byte)data.mProtocolMessage[1]);
                
                // For example, payload bytes 0, 0, 0, 3 give start 0 and count 3, so names for
                // snapshot indexes 0 to 2 are returned.
                short startIndex = transformer.getShort(0);

                transformer = ByteBuffer.allocate(2);
                transformer.put((byte)data.mProtocolMessage[2]);
                transformer.put((byte)data.mProtocolMessage[3]);
                
                short presetCount = transformer.getShort(0);

                int[] payload = ByteArrayHelper.putString(presetName, 2);
                payload[0] = 0;
                payload[1] = 0;
                
                // The reply is built only from getWorkoutNameList; the single-name payload above
                // does not reach the command.
                int[] newPayload = getWorkoutNameList(startIndex, presetCount);
                ProtocolCommand command = new ProtocolCommand(ProtocolCommand.RETURN_PRESET_LIST, newPayload);
                // Issued on the dispatch thread, and it needs a connected binder.
                _serviceBinder.issueCommand(command);
        }
        
        /**
         * Looks up the requested preset, reads its decoded XML in 1024-byte chunks, then joins the
         * chunks into one int array sent as a single RETURN_PRESET_DATA frame. Only IOException is
         * caught here.
         */
        private void returnPresetData(ProtocolCommand data) {

                try {
                        String presetfile = getWorkoutPresetByProtocolCommand(data);
                        ArrayList<ByteArrayHolder> fileChunks = new ArrayList<ByteArrayHolder>();
                        // getBytes without an argument encodes with the platform default charset.
                        InputStream presetFileNew = new ByteArrayInputStream(presetfile.getBytes());
                                int bytesRead = 0, totalBytesRead = 0;
                                // totalBytesRead adds the previous read before each new read, so
                                // the final -1 is never added. A 2500-byte file is read as 1024,
                                // 1024, 452 and then -1, giving a total of 2500.
                                do {
                                        
                                        LogWriter.getInstance(null).addToLog("Reading file chunk");
                                        totalBytesRead += bytesRead;
                                        ByteArrayHolder chunk = new ByteArrayHolder();
                                        chunk.bytes = new byte[1024];
                                        bytesRead = presetFileNew.read(chunk.bytes);
                                        chunk.size = bytesRead;
                                        if (bytesRead > 0) {
                                                fileChunks.add(chunk);
                                        }
                                } while (bytesRead > 0);
                                LogWriter.getInstance(null).addToLog("Read file of length: "+totalBytesRead);
                                int[] totalBytes = new int[totalBytesRead];
                                int totalCounter = 0;
                                for (ByteArrayHolder holder : fileChunks) {
                                        byte[] chunkBytes = holder.bytes;
                                        for (int count = 0; count < holder.size; count++) {
                                                // Bytes are copied as signed values, so any byte
                                                // above 127 is sent as a negative int.
                                                totalBytes[totalCounter] = chunkBytes[count];
                                                totalCounter++;
                                        }
                                }
                                ProtocolCommand command = new ProtocolCommand(ProtocolCommand.RETURN_PRESET_DATA, totalBytes);
                                _serviceBinder.issueCommand(command);
                        }
                 catch (IOException e) {
                        e.printStackTrace();
                }
        }
        /**
         * Payload length minus three for the current data frame; reset to null once a file is
         * complete.
         */
        private Integer chunkSize = null;
        /**
         * False only while a complete file is acknowledged, assembled and delivered. A data frame
         * arriving then skips storage and goes straight to the completion check.
         */
        private boolean isOkayToRead = true;
        /**
         * A name frame starts a new result and is acknowledged at once. Each data frame carries
         * its chunk index at position 0, the total chunk count at 1 and data from 2 on. When every
         * chunk is held, the file is acknowledged, joined in index order, given fresh dates and
         * passed to observers.
         */
        private void receiveResultsData(ProtocolCommand data) {
                if (data.mProtocolId == ProtocolCommand.SEND_RESULTS_FILE_NAME) {
                        _currentResult = new WorkoutResultData();
                        _currentResult.mFileName = new String(ByteArrayHelper.intArrayToByteArray(data.mProtocolMessage), Charset.forName("UTF-8"));
                        // Drops the last character, which the console sends after the name, then
                        // turns spaces into underscores: "run 1" followed by one extra character
                        // becomes "run_1".
                        _currentResult.mFileName = _currentResult.mFileName.substring(0, _currentResult.mFileName.length()-1);
                        _currentResult.mFileName = _currentResult.mFileName.replace(' ', '_');
                        LogWriter.getInstance(null).addToLog("Set data file name to: " + _currentResult.mFileName);
                        ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SEND_RESULTS_FILE_NAME_ACK, new int[0]);
                        _serviceBinder.issueCommand(command);
                        // Returns before the completion check, since no chunks exist yet.
                        return;
                } else if (data.mProtocolId == ProtocolCommand.SEND_RESULTS_FILE_DATA && isOkayToRead) {

                        // Drops a data frame that arrives before any name frame or is too short to
                        // hold an index, a count and data.
                        if (_currentResult == null || data.mProtocolMessage == null || data.mProtocolMessage.length < 3) {
                                LogWriter.getInstance(null).addToLog("Ignoring malformed result chunk");
                                return;
                        }

                        chunkSize = data.mProtocolMessage.length-3;

                        if (_currentResult.chunks == null) {
                                // The chunk array is sized from the first data frame's count, and
                                // counts in later frames are ignored.
                                if (data.mProtocolMessage[1] <= 0) {
                                        LogWriter.getInstance(null).addToLog("Ignoring result chunk with invalid chunk count " + data.mProtocolMessage[1]);
                                        return;
                                }
                                _currentResult.chunks = new int[data.mProtocolMessage[1]][];
                        }
                        int chunkIndex = data.mProtocolMessage[0];
                        LogWriter.getInstance(null).addToLog("Received chunk index " + chunkIndex);
                        // Indexes outside the chunk count are dropped, so a bad frame cannot
                        // overwrite other chunks.
                        if (chunkIndex < 0 || chunkIndex >= _currentResult.chunks.length) {
                                LogWriter.getInstance(null).addToLog("Ignoring result chunk with invalid index " + chunkIndex);
                                return;
                        }
                        // A repeated chunk replaces the stored data but is counted only once, so
                        // chunksReceived never exceeds the number of distinct indexes.
                        boolean firstReception = _currentResult.chunks[chunkIndex] == null;
                        _currentResult.chunks[chunkIndex] = new int[chunkSize];
                        // Copies payload positions 2 through length minus 2. In a frame of 10
                        // values, chunkSize is 7, positions 2 to 8 are kept and position 9 is left
                        // out.
                        System.arraycopy(data.mProtocolMessage, 2, _currentResult.chunks[chunkIndex], 0, chunkSize);
                        if (firstReception) {
                                _currentResult.chunksReceived++;
                        }
                }
                // Complete once every distinct index has arrived.
                if (_currentResult.chunksReceived >= _currentResult.chunks.length){

                        isOkayToRead = false;
                        chunkSize = null;

                        // The data acknowledgement goes out before the result is assembled and
                        // delivered.
                        ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SEND_RESULTS_FILE_DATA_ACK, new int[0]);
                        _serviceBinder.issueCommand(command);

                        Log.i("LFopen", "ack file data sent");
                        try {
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                // Joins the chunks in index order, whatever order they arrived in.
                                for (int count = 0; count < _currentResult.chunks.length; count++) {
                                        output.write(ByteArrayHelper.intArrayToByteArray(_currentResult.chunks[count]));
                                }
                                
                                byte[] resultBytes = output.toByteArray();
                                output.close();
                                WorkoutResult equipmentResult = new WorkoutResult(WorkoutResult.WORKOUTTYPE_LIFEFITNESS);
                                String workoutResult = new String(resultBytes, "UTF-8");
                                // Collapses runs of newlines, so three in a row become one.
                                workoutResult = workoutResult.replaceAll("\n+", "\n");
                                //current Date and time
                                Date dt = new Date();
                                 
                                //time zone format
                                String timezoneString = sdfTimezone.format(dt);
                                String newTimezoneString = timezoneString;
                                try{
                                	// The "Z" pattern gives an offset such as -0800, which becomes
                                	// -08:00.
                                	newTimezoneString = timezoneString.substring(0, 3) + ":" + timezoneString.substring(3);
                                } catch (Exception ee) {
                                	ee.printStackTrace();
                                }
                                //Date String
                                String dateString = sdfDate.format(dt);
                                
                                //build final string for xml
                                String finalValString = dateString + newTimezoneString;
                                
                                //replace dates in the xml
                                workoutResult = workoutResult.replaceFirst("<create-date>.+<\\/create-date>", "<create-date>"+finalValString+"</create-date>");
                                workoutResult = workoutResult.replaceFirst("<modify-date>.+<\\/modify-date>", "<modify-date>"+finalValString+"</modify-date>");
                                workoutResult = workoutResult.replaceFirst("<date-time>.+<\\/date-time>", "<date-time>"+finalValString+"</date-time>");
                                Log.e("lfopen", "resultSize:"+workoutResult.length());
                                equipmentResult.setEquipmentResultxml(workoutResult);
                                notifyObserversOnWorkoutResultReceived(equipmentResult);
                        } catch (FileNotFoundException ex) {
                                ex.printStackTrace();
                        } catch (IOException ex) {
                                LogWriter.getInstance(null).addToLog("ERROR: Output file write failed.");
                                ex.printStackTrace();
                        }
                        // Resets for the next file. _currentResult itself stays until the next
                        // name frame replaces it.
                        _currentResult.chunks = null;
                        isOkayToRead = true;
                } else {
                        // Progress log while chunks are still missing.
                        Log.e("LFopen", _currentResult.chunksReceived + " out of " + _currentResult.chunks.length );         
                }
        }
        /**
         * SimpleDateFormat keeps internal state between calls, so these shared instances must not
         * be used from more than one thread at a time.
         */
        private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        private SimpleDateFormat sdfTimezone = new SimpleDateFormat("Z");

        /**
         * Takes a big-endian short index from the first two payload bytes and returns the decoded
         * XML of that snapshot entry. An index outside the snapshot, including a negative one,
         * throws IndexOutOfBoundsException, which returnPresetData does not catch.
         */
        private String getWorkoutPresetByProtocolCommand(ProtocolCommand data) {
                ByteBuffer transformer = ByteBuffer.allocate(2); 
                transformer.put((byte)data.mProtocolMessage[0]);
                transformer.put((byte)data.mProtocolMessage[1]);
                short consoleSelectedIndex = transformer.getShort(0);
                WorkoutPreset selectedWorkout = _filteredDeviceWorkouts.get(consoleSelectedIndex);
                return  ByteArrayHelper.decodeBase64String(selectedWorkout.getPresetXMLString());
        }
        
        /**
         * Builds one payload holding, for each index from start up to but not including start plus
         * count, a two-byte big-endian index followed by whatever ByteArrayHelper.putString places
         * from offset 2. start plus count must not exceed the snapshot size.
         */
        private int[] getWorkoutNameList(int start, int count){
                
             ArrayList<Integer> masterList = new ArrayList<Integer>();
                int[] returnPayload; 
                for (int i = start; i < start+count; i++) {
                         String workoutName = "";
                        try{
                                // The name is the file name cut at its first dot and trimmed, so
                                // "Hill Run.xml" becomes "Hill Run". A file name without a dot
                                // makes substring throw, the error is swallowed, and the name
                                // stays empty.
                                workoutName = _filteredDeviceWorkouts.get(i).getFileName();
                                //trim by first point in string
                                workoutName = workoutName.substring(0, workoutName.indexOf(".")).trim();
                        }catch(Exception ex){}
                        // An empty or missing file name falls back to the preset's workout name.
                        if(workoutName == null || workoutName.length() == 0){
                                workoutName = _filteredDeviceWorkouts.get(i).getWorkoutName();
                                }
                                
                        int[] payload = ByteArrayHelper.putString(workoutName, 2);
                        // preset indexes start at 0
                        payload[0] = i>>8;
                        // For example, index 300 gives header bytes 1 and 44.
                        payload[1] = i&0xFF;

                        for (int temp : payload){
                                masterList.add(temp);
                        }
                }
                
                // Copies the boxed list into the int array the protocol command expects.
                returnPayload = new int[masterList.size()];

                for (int j = 0; j < masterList.size(); j++){
                        returnPayload[j] = masterList.get(j);
                }

                return returnPayload;
        }
        /**
         * Set by start and by sendNumberOfPresets on a null frame, cleared by stop; volatile
         * because the worker thread writes it.
         */
        private volatile boolean started = false;
        
        
        /**
         * Binder returned by onBind, whose getService hands in-process clients this service
         * instance.
         */
        private class LocalBinder extends Binder {
                EquipmentManager getService() {
                        return EquipmentManager.this;
                }
        }

        /**
         * Supplies the simulated speeds in DebugThread.
         */
        private Random random = new Random();
        private volatile int AGE = 30;
        private volatile double WEIGHT_POUNDS = 173;
        private volatile int StreamBPM = 60;
        
        public volatile boolean streamThrow = true;

        /**
         * Plays a scripted session to observers: onInit after three seconds, onConnected a second
         * later, two more seconds of waiting, then goal settings read from the first observer
         * preset, a stream each second until the goal is met, a generated result and finally
         * onDisconnected.
         */
        private class DebugThread extends Thread {

                public void run() {
                        super.run();
                        try {
                                sleep(3000);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        notifyObserversOnInit();
                        try {
                                Thread.sleep(1000);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        notifyObserversOnConnected();
                        try {
                                Thread.sleep(1000);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        try {
                                Thread.sleep(1000);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        // Only the first preset from the observers is used; with no presets the
                        // goal fields stay at their defaults.
                        List<WorkoutPreset> presets = getWorkoutlistfromObservers();
                        if (presets != null && presets.size() > 0) {
                                WorkoutPreset preset = presets.get(0);
                                try {
                                        Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                        e.printStackTrace();
                                }
                                //parse data
                                 byte[] presetXmlbytes = Base64.decode(preset.getPresetXMLString(), Base64.NO_WRAP);
                                 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                  DocumentBuilder db;
                                  Document doc;
                                try {
                                        db = dbf.newDocumentBuilder();
                                 
                             
                                                     InputStream is = new ByteArrayInputStream(presetXmlbytes);
                                  doc = db.parse(is);
    
                                  // Goal settings come from the first workout-preset element.
                                  // IOException is ignored and the parser exceptions are only
                                  // printed, leaving the goal fields unchanged.
                                  Element workoutSummary = (Element) doc.getElementsByTagName("workout-preset").item(0);
                                  goalType = Integer.parseInt(getTextValue(workoutSummary, "goal-type"));
                                  goalValue = Double.parseDouble(getTextValue(workoutSummary, "goal-value"));
                                  
                                } catch (IOException e) {
                                } catch (ParserConfigurationException e) {
                                        e.printStackTrace();
                                } catch (SAXException e) {
                                        e.printStackTrace();
                                }

                                // Observers hear the preset was sent after the simulated
                                // three-second delay.
                                notifyObserversOnWorkoutPresetSent();
                        }
                        //simulate stream
                        double accumulatedDistance = 0;
                        double accumulatedCalories = 0;
                        double averageSpeed = 0;
                        double totalSpeed = 0;
                        ArrayList<Double> randomSpeeds = new ArrayList<Double>();
                        WorkoutStream lastStream = null;
                        int secondsElapsed = 0;
                        // isGoalNotMet returns true while lastStream is null, so at least one
                        // stream is always sent.
                        while (isGoalNotMet(lastStream)) {
                                WorkoutStream stream = new WorkoutStream();

                                // Only the target matching the goal type is set on each stream;
                                // the others are left unset.
                                switch (goalType) {
                                case 1: {
                                        stream.setTargetWorkoutSeconds(goalValue);
                                        break;
                                }
                                case 2: {
                                        // The target distance is scaled by 100, the same factor
                                        // applied to the accumulated distance below, so
                                        // isGoalNotMet compares matching units.
                                        stream.setTargetDistance(goalValue * 100);
                                        break;
                                }
                                case 3: {
                                        stream.setTargetCalories(goalValue);
                                        break;
                                }
                                }
                                // nextInt(7) gives 0 to 6, so the speed is one of 50, 60 and so on
                                // up to 110.
                                double newspeed = 10 * (5 + random.nextInt(7));
                                randomSpeeds.add(newspeed);

                                //calculating current distance
                                double curDistance =  ((newspeed/60)/60)/10;
                                
                                //calculating accumulated distance
                                accumulatedDistance += curDistance;

                                //calculating accumulated calories
                                double currentCal = 0.2;
                                // A fixed 0.2 calories per tick, so a calorie goal of 10 takes
                                // about 50 ticks.
                                accumulatedCalories += currentCal;
                                
                                stream.setCurrentSpeed(newspeed);
                                stream.setAccumulatedDistance(accumulatedDistance *100);
                                stream.setAccumulatedCalories(accumulatedCalories );
                                // Elapsed seconds are set before the counter advances. With a time
                                // goal of 600, streams carry 0 through 600, the loop stops after
                                // the stream showing 600, and secondsElapsed ends at 601.
                                stream.setWorkoutElapseSeconds(secondsElapsed);

                                lastStream = stream;
                                notifyObserversOnStreamReceived(stream);
                                try {
                                        sleep(1000);
                                } catch (InterruptedException e) {
                                        e.printStackTrace();
                                }
                                secondsElapsed++;
                        }
                        try {
                                sleep(2000);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        
                        for(Double curSpeed:randomSpeeds){
                       
                                totalSpeed +=  curSpeed.doubleValue(); 
                        }
                        // randomSpeeds gains one entry per stream and at least one stream is sent,
                        // so the size is never zero here.
                        averageSpeed = totalSpeed/randomSpeeds.size();
                        WorkoutResult result = new WorkoutResult();
                        
                        // The generated XML carries the simulated totals, the goal and fresh
                        // dates.
                        String resultString = buildWorkoutResultXml(accumulatedCalories, secondsElapsed, accumulatedDistance, averageSpeed, goalType,goalValue);
                        result.setEquipmentResultxml(resultString);
                        notifyObserversOnWorkoutResultReceived(result);
                        try {
                                sleep(2000);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        // Ends the simulation as if the console had been unplugged.
                        notifyObserversOnDisconnected();
                }
        }
        /**
         * Compares the last stream's accumulated value against its target for the goal type.
         */
        private boolean isGoalNotMet(WorkoutStream lastStream) {

                // goal types: 1 time, 2 distance, 3 calories
                if (lastStream == null) {
                        return true;
                } else {
                        switch (goalType) {
                        case 1:
                                if (lastStream.getWorkoutElapseSeconds() < lastStream.getTargetWorkoutSeconds()) {
                                        return true;
                                } else {
                                        return false;
                                }
                        case 2:
                                if (lastStream.getAccumulatedDistance() < lastStream.getTargetDistance()) {
                                        return true;
                                } else {
                                        return false;
                                }
                        case 3:
                                if (lastStream.getAccumulatedCalories() < lastStream.getTargetCalories()) {
                                        return true;
                                } else {
                                        return false;
                                }
                        }
                }
                // Goal types other than 1, 2 and 3 always count as not met.
                return true;
        }

        /**
         * Returns the value of the first child node of the first descendant with that tag, or null
         * when no such element exists.
         */
        private String getTextValue(Element ele, String tagName) {
                String textVal = null;
                NodeList nl = ele.getElementsByTagName(tagName);
                if (nl != null && nl.getLength() > 0) {

                        Element el = (Element) nl.item(0);
                        textVal = el.getFirstChild().getNodeValue();
                }

                return textVal;
        }
        
        private volatile int goalType = 0; //in case of goal exist total time, total distance, total calories;
        /**
         * volatile because DebugThread writes the goal fields on its own thread.
         */
        private volatile double goalValue = 0.0;

        /**
         * Decodes a fixed Base64 XML template, then overwrites its dates, goal, elapsed time,
         * first distance, first calories and average speed with the given values.
         */
        private String buildWorkoutResultXml(double accumulatedCalories,int timeElapsed,double accumulatedDistance,double averageSpeed, int goalType, double goalValue){

                String base64Xml =  "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4KPHdvcmtvdXQ+Cjx2ZXJzaW9uPjIuMDwvdmVyc2lvbj4KPGNyZWF0ZS1kYXRlPjIwMTItMDEtMTdUMjM6NTE6MDgtLTg6MDA8L2NyZWF0ZS1kYXRlPgo8bW9kaWZ5LWRhdGU+MjAxMi0wMS0xN1QyMzo1MTowOC0tODowMDwvbW9kaWZ5LWRhdGU+CjxkZXZpY2UtaW5mbz4KPG1hbnVmYWN0dXJlLWlkPjk8L21hbnVmYWN0dXJlLWlkPgo8c2VyaWFsLW5vPkFOUC0wMDAwMDY8L3NlcmlhbC1ubz4KPGRldmljZS10eXBlPjMyPC9kZXZpY2UtdHlwZT4KPHNvZnR3YXJlLXZlcj4xLjUuMC4wPC9zb2Z0d2FyZS12ZXI+CjxidWlsZC12ZXI+MTIuNC41LjI8L2J1aWxkLXZlcj4KPG9zLXZlcj5XaW5kb3dzQ0UgNS4wPC9vcy12ZXI+CjxtaWItdmVyPjQuMDA8L21pYi12ZXI+Cjxtb3Rvci1jb250cm9sbGVyLXZlcj4xLjE3PC9tb3Rvci1jb250cm9sbGVyLXZlcj4KPC9kZXZpY2UtaW5mbz4KPHZpdm8tYmxvY2s+Cjx1c2VyLWlkPjUxPC91c2VyLWlkPgo8YXNzaWduZWQtcHJvZy1pZD44MzE3NTwvYXNzaWduZWQtcHJvZy1pZD4KPGFjdGl2aXR5LWlkPjIwOTk3MzwvYWN0aXZpdHktaWQ+CjxhY3Rpdml0eS1kZWYtaWQ+MzwvYWN0aXZpdHktZGVmLWlkPgo8d29ya291dC1pZD4xMTwvd29ya291dC1pZD4KPHdvcmtvdXQtc2Vzcy1pZD4xPC93b3Jrb3V0LXNlc3MtaWQ+Cjxsb2NhdGlvbi1pZD4zMTc8L2xvY2F0aW9uLWlkPgo8c291cmNlPjA8L3NvdXJjZT4KPC92aXZvLWJsb2NrPgo8dXNlci1wcm9maWxlPgo8aGVpZ2h0IHVuaXRzPSIwIj4xNzA8L2hlaWdodD4KPHVuaXRzPjA8L3VuaXRzPgo8c3BlZWQtbGltaXQgdW5pdHM9IjAiPjE0LjE8L3NwZWVkLWxpbWl0Pgo8bGV2ZWwtbGltaXQ+MjU8L2xldmVsLWxpbWl0Pgo8L3VzZXItcHJvZmlsZT4KPHdvcmtvdXQtcHJlc2V0Pgo8cHJvZ3JhbS10eXBlPjMwPC9wcm9ncmFtLXR5cGU+Cjxnb2FsLXR5cGU+MTwvZ29hbC10eXBlPgo8Z29hbC12YWx1ZT42MDA8L2dvYWwtdmFsdWU+Cjxnb2FsLXVuaXQ+MDwvZ29hbC11bml0Pgo8L3dvcmtvdXQtcHJlc2V0Pgo8d29ya291dC1zdW1tYXJ5Pgo8ZGF0ZS10aW1lPjIwMTItMDEtMTdUMjM6NTE6MDgtLTg6MDA8L2RhdGUtdGltZT4KPGVsYXBzZWQtdGltZT4xOTwvZWxhcHNlZC10aW1lPgo8Y2Fsb3JpZXM+MTwvY2Fsb3JpZXM+CjxkaXN0YW5jZSB1bml0cz0iMCI+MC4wMjMwPC9kaXN0YW5jZT4KPGRpc3RhbmNlLWNsaW1iZWQgdW5pdHM9IjAiPjEwLjAwMDA8L2Rpc3RhbmNlLWNsaW1iZWQ+CjxhdmVyYWdlLXNwZWVkIHVuaXRzPSIwIj40LjQyMTE8L2F2ZXJhZ2Utc3BlZWQ+CjxhdmVyYWdlLXJwbT4wLjAwMDA8L2F2ZXJhZ2UtcnBtPgo8YXZlcmFnZS1sZXZlbD4wLjAwMDA8L2F2ZXJhZ2UtbGV2ZWw+CjxhdmVyYWdlLXBhY2UgdW5pdHM9IjAiPjEzOjM0PC9hdmVyYWdlLXBhY2U+CjxhdmVyYWdlLWhlYXJ0LXJhdGU+OTI8L2F2ZXJhZ2UtaGVhcnQtcmF0ZT4KPC93b3Jrb3V0LXN1bW1hcnk+Cjx3b3Jrb3V0LWRldGFpbD4KPHNwZWVkPgo8ZWxhcHNlZC1zZWNvbmRzPjAsNSw2LDcsMTEsMTIsMTMsMTUsMTYsMTcsMTgsMTk8L2VsYXBzZWQtc2Vjb25kcz4KPHNwZWVkLWNoYW5nZSB1bml0cz0iMCI+MC4wLDIuNywzLjcsNC42LDUuNSw2LjksOC4xLDcuOCw4LjEsOS4wLDQuNCwwLjA8L3NwZWVkLWNoYW5nZT4KPC9zcGVlZD4KPGRpc3RhbmNlPgo8ZWxhcHNlZC1zZWNvbmRzPjAsNiw3LDgsOSwxMCwxMSwxMiwxMywxNCwxNSwxNiwxNywxOCwxOTwvZWxhcHNlZC1zZWNvbmRzPgo8ZGlzdGFuY2UtY2hhbmdlIHVuaXRzPSIwIj4wLjAwMDAsMC4wMDA4LDAuMDAxOCwwLjAwMzEsMC4wMDQzLDAuMDA1NiwwLjAwNjksMC4wMDg0LDAuMDEwMywwLjAxMjYsMC4wMTQ4LDAuMDE3MCwwLjAxOTMsMC4wMjE3LDAuMDIzMDwvZGlzdGFuY2UtY2hhbmdlPgo8L2Rpc3RhbmNlPgo8ZGlzdGFuY2UtY2xpbWJlZD4KPGVsYXBzZWQtc2Vjb25kcz4wLDYsOCwxMCwxMiwxNCwxNSwxNiwxNywxOCwxOTwvZWxhcHNlZC1zZWNvbmRzPgo8ZGlzdGFuY2UtY2xpbWJlZC1jaGFuZ2UgdW5pdHM9IjAiPjAsMSwyLDMsNCw1LDYsNyw4LDksMTA8L2Rpc3RhbmNlLWNsaW1iZWQtY2hhbmdlPgo8L2Rpc3RhbmNlLWNsaW1iZWQ+CjxsZXZlbD4KPGVsYXBzZWQtc2Vjb25kcz4wPC9lbGFwc2VkLXNlY29uZHM+CjxsZXZlbC1jaGFuZ2U+NDwvbGV2ZWwtY2hhbmdlPgo8L2xldmVsPgo8cnBtPgo8ZWxhcHNlZC1zZWNvbmRzPjAsMSwzLDUsNiw3LDExLDEyLDE1LDE2LDE3LDE4LDE5PC9lbGFwc2VkLXNlY29uZHM+CjxycG0tY2hhbmdlPjM0LDI0LDM0LDQwLDQyLDQzLDUwLDU4LDU2LDU4LDYzLDM2LDA8L3JwbS1jaGFuZ2U+CjwvcnBtPgo8Y2Fsb3JpZXM+CjxlbGFwc2VkLXNlY29uZHM+MCwxMzwvZWxhcHNlZC1zZWNvbmRzPgo8Y2Fsb3JpZXMtY2hhbmdlPjAsMTwvY2Fsb3JpZXMtY2hhbmdlPgo8L2NhbG9yaWVzPgo8aGVhcnQtcmF0ZT4KPGVsYXBzZWQtc2Vjb25kcz4wPC9lbGFwc2VkLXNlY29uZHM+CjxoZWFydC1yYXRlLWNoYW5nZT4wPC9oZWFydC1yYXRlLWNoYW5nZT4KPC9oZWFydC1yYXRlPgo8L3dvcmtvdXQtZGV0YWlsPgo8L3dvcmtvdXQ+";

                // NO_WRAP decoding, and the bytes become a String in the platform default charset.
                byte[] bytes = Base64.decode(base64Xml, Base64.NO_WRAP);

                //The xml file initially
                String xmlString = new String(bytes);

                //get date for workoutsummary
                //current Date and time
                Date dt = new Date();

                //time zone format
                String timezoneString = new SimpleDateFormat("Z").format(dt);

                String newTimezoneString = timezoneString;
                try{
                // Inserts a colon into the offset, for example -0800 becomes -08:00.
                newTimezoneString = timezoneString.substring(0, 3) + ":" + timezoneString.substring(3);
                } catch (Exception ee) {
                	Log.e("exception er" , ee.toString());
                }
                //Date String
                String dateString = new SimpleDateFormat("yyyy-MM-dd").format(dt);

                //Time String
                String timeString = new SimpleDateFormat("HH:mm:ss").format(dt);

                //build final string for xml
                String finalValString = dateString + "T" + timeString + newTimezoneString;
                
                //replace date all across xml
                xmlString = xmlString.replaceAll(".*?().*?(</create-date>)", "<create-date>"+finalValString+"</create-date>");
                xmlString = xmlString.replaceAll(".*?().*?(</modify-date>)", "<modify-date>"+finalValString+"</modify-date>");
                xmlString = xmlString.replaceAll(".*?().*?(</date-time>)", "<date-time>"+finalValString+"</date-time>");
                
                xmlString = xmlString.replaceAll(".*?().*?(</goal-type>)", "<goal-type>"+goalType+"</goal-type>");
                // goalValue is a double, so 600 is written as 600.0.
                xmlString = xmlString.replaceAll(".*?().*?(</goal-value>)", "<goal-value>"+goalValue+"</goal-value>");
                xmlString = xmlString.replaceAll(".*?().*?(</elapsed-time>)", "<elapsed-time>"+timeElapsed+"</elapsed-time>");

                //replace only first occurrence for general workout summery
                xmlString = xmlString.replaceFirst(".*?().*?(</distance>)", "<distance units=\"0\">"+accumulatedDistance+"</distance>");
                xmlString = xmlString.replaceFirst(".*?().*?(</calories>)", "<calories>"+accumulatedCalories+"</calories>");
                xmlString = xmlString.replaceAll(".*?().*?(</average-speed>)", "<average-speed units=\"0\">"+averageSpeed+"</average-speed>");

                Log.i("Equipmentmanager",xmlString);
                return xmlString;
        }


        
        /**
         * Passes on the units byte from a RET_CONSOLE_UNITS frame unchanged.
         */
        private void notifyObserversOnConsoleUnitsReceived(byte units){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onConsoleUnitsReceived(units);
        		}
        	}
        }
        
        /**
         * Passes on the first payload value of a RET_CONSOLE_MAX_TIME frame.
         */
        private void notifyObserversOnConsoleMaxTimeReceived(int maxTime){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onConsoleMaxTimeReceived(maxTime);
        		}
        	}
        }
        
        /**
         * Receives the incline already scaled from tenths in onDataReceived.
         */
        private void notifyObserversOnConsoleMaxInclineReceived(double maxIncline){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onConsoleMaxInclineReceived(maxIncline);
        		}
        	}
        }
        
        /**
         * The acknowledgement notifiers treat status 0x01 as success and any other byte as
         * failure.
         */
        private void notifyObserversOnSetWorkoutInclineAckReceived(byte status){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onSetWorkoutInclineAckReceived(status == 0x01);
        		}
        	}
        }
        
        private void notifyObserversOnSetWorkoutWattsAckReceived(byte status){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onSetWorkoutWattsAckReceived(status == 0x01);
        		}
        	}
        }
        
        private void notifyObserversOnSetWorkoutLevelAckReceived(byte status){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onSetWorkoutLevelAckReceived(status == 0x01);
        		}
        	}
        }
        private void notifyObserversOnSetWorkoutThrAckReceived(byte status){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onSetWorkoutThrAckReceived(status == 0x01);
        		}
        	}
        }
        
        private void notifyObserversOnShowConsoleMessageAckReceived(byte status){
        	if (_observerCollections == null || _observerCollections.size() == 0) {
        		return;
        	}
        	EquipmentObserver o;
        	Iterator<EquipmentObserver> it = _observerCollections.iterator();
        	while (it.hasNext()) {
        		o = it.next();
        		if (o != null) {
        			o.onShowConsoleMessageAckReceived(status == 0x01);
        		}
        	}
        }
        
        /**
         * The console query requests carry empty payloads; their replies return through the
         * matching onDataReceived cases. They need a connected binder.
         */
        private void sendGetConsoleUnits(){
                ProtocolCommand command = new ProtocolCommand(ProtocolCommand.GET_CONSOLE_UNITS, new int[0]);    
                _serviceBinder.issueCommand(command);   
        }
        
        private void sendGetConsoleMaxTime(){
                ProtocolCommand command = new ProtocolCommand(ProtocolCommand.GET_CONSOLE_MAX_TIME, new int[0]);    
                _serviceBinder.issueCommand(command);
        }

        
        /**
         * Time of the last successful incline send, in milliseconds. Starting at 0 lets the first
         * call pass the interval check.
         */
        private long lastInclineSet = 0;
        
        private void sendGetConsoleMaxIncline(){
                ProtocolCommand command = new ProtocolCommand(ProtocolCommand.GET_CONSOLE_MAX_INCLINE, new int[0]);        
                _serviceBinder.issueCommand(command);
        }
        
        public void sendSetWorkoutIncline(double incline){
        	// incline may be sent at most once every 30 seconds
        	if(System.currentTimeMillis()-lastInclineSet<30000){
        		// A call inside the interval is reported as an error to observers and sends
        		// nothing.
        		notifyObserversOnError(new Exception("sending incline must have an interval of 30seconds"));
        		return;
        	}
        	// Tenths of a unit as a big-endian short: 4.5 becomes 45 and is sent as 0 and 45,
        	// while 20.0 becomes 200, sent as 0 and -56 because the bytes are read back as signed
        	// values. Fractions below a tenth are truncated.
        	short shortIncline = (short)(incline*10);
        	ByteBuffer cracker = ByteBuffer.allocate(2);
        	cracker.putShort(shortIncline);
            int[] data = new int[]{cracker.get(0), cracker.get(1)};
            ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SET_WORKOUT_INCLINE, data);    
            _serviceBinder.issueCommand(command);
            // Recorded only after issueCommand returns, so a throwing send does not start a new
            // interval.
            lastInclineSet = System.currentTimeMillis();
        }
        
        public void sendSetWorkoutWatts(int watts){
                // Sent as a big-endian short read back as signed bytes: 250 watts gives 0 and -6.
                // Values beyond the short range wrap on the cast.
                short shortWatts = (short)watts;
                ByteBuffer cracker = ByteBuffer.allocate(2);
                cracker.putShort(shortWatts);
            int[] data = new int[]{cracker.get(0), cracker.get(1)};
            ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SET_WORKOUT_WATTS, data);     
            _serviceBinder.issueCommand(command);
        }
        
        public void sendSetWorkoutLevel(int level){
        	// Sent as a single signed byte, so 5 stays 5 and 200 becomes -56.
        	byte byteLevel = (byte)level;
            int[] data = new int[]{byteLevel};
            ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SET_WORKOUT_LEVEL, data);    
            _serviceBinder.issueCommand(command);
        }
        
        public void sendSetWorkoutThr(int thr){
        	// Subtracting 256 leaves the low eight bits unchanged, so 150 is sent as the signed
        	// byte -106, which has the same bits as 150.
        	byte byteThr = (byte)(thr-256);
            int[] data = new int[]{byteThr};
            ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SET_WORKOUT_THR, data);    
            _serviceBinder.issueCommand(command);
        }
        
        public boolean sendShowConsoleMessage(String message){
        	byte [] byteData;
        	int paddedWithNullLen;
        	// The limit counts characters, not bytes, so the UTF-8 payload can exceed 1024 bytes
        	// when multi-byte characters are present.
        	if(message.length()>1024) {
        		return false;
        	}
        	try {
				byteData = message.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
				return false;
									
			}
        	// One extra slot holds the terminating zero: "Hi" is sent as 72, 105, 0.
        	paddedWithNullLen = byteData.length + 1;
            int[] data = new int[paddedWithNullLen];
		for(int i = 0; i < byteData.length; i++) {
    			data[i] = byteData[i] & 0xFF;
            }
    	data[paddedWithNullLen-1] = 0;
            ProtocolCommand command = new ProtocolCommand(ProtocolCommand.SHOW_CONSOLE_MESSAGE, data);    
            _serviceBinder.issueCommand(command);
            // Returns true once the command is issued; false only for an over-long message or an
            // encoding failure.
            return true;
        }
        
        //SENDING TO THE CONSOLE
        public void returnUserInfo(String userInfoXml){
        	  // Sends the observer's answer to a GET_USER_INFO request as UTF-8 bytes in a
        	  // RET_USER_INFO frame, without a terminating zero.
        	  int[] data;
	           byte[] byteData;
           
	           try {
			byteData = userInfoXml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
           
	           // Both lengths are logged because they differ when the XML holds multi-byte
	           // characters.
	           LogWriter.getInstance(null).addToLog("userInfoSize = "+userInfoXml.length()+", utfSize = "+byteData.length, true);
   
           data = new int[byteData.length];        	
	      	
	      	for(int i = 0; i < byteData.length; i++) {
	      		// Masking with 0xFF sends each byte as 0 to 255, unlike the preset data, which is
	      		// sent as signed values.
	      		data[i] = byteData[i] & 0xFF;
         }
	
        ProtocolCommand command = new ProtocolCommand(ProtocolCommand.RET_USER_INFO, data);    
        _serviceBinder.issueCommand(command);
        }
        
        /**
         * Uses the same RET_USER_INFO command id as returnUserInfo, with the profile string as the
         * UTF-8 payload.
         */
        public void sendUserAuthenticationProfile(String userOauthProfile) {
			int[] data;
	           byte[] byteData;
	           
	           try {
			byteData = userOauthProfile.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
	           
		           // Logs the character count beside the byte count, which differ for multi-byte
		           // characters.
		           LogWriter.getInstance(null).addToLog("userInfoSize = "+userOauthProfile.length()+", utfSize = "+byteData.length, true);
	   
	           data = new int[byteData.length];        	
		      	
		      	for(int i = 0; i < byteData.length; i++) {
		      		data[i] = byteData[i] & 0xFF;
	         }
			// Needs a connected binder like every other send.
			ProtocolCommand command = new ProtocolCommand(ProtocolCommand.RET_USER_INFO, data);    
			_serviceBinder.issueCommand(command);
         }
        
        /**
         * Answers GET_USER_SETTINGS with a fixed settings document: language en_US plus the
         * display flags listed, always the same for every request.
         */
        private void returnUserSettings(){
        	
        	String userSettings = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
        			"<discover>" +
        			"<console>" +
        			"<console_language>en_US</console_language>" +
        			"<display_settings>" +
        			"<caloryDisplay1>true</caloryDisplay1>" +
        			"<caloryDisplay2>true</caloryDisplay2>" +
        			"<caloryDisplay3>true</caloryDisplay3>" +
        			"<caloryDisplay4>true</caloryDisplay4>" +
        			"<caloryDisplay5>true</caloryDisplay5>" +
        			"<distanceDisplay1>false</distanceDisplay1>" +
        			"<distanceDisplay2>false</distanceDisplay2>" +
        			"<distanceDisplay3>false</distanceDisplay3>" +
        			"<timeDisplay1>true</timeDisplay1>" +
        			"<timeDisplay2>true</timeDisplay2>" +
        			"<timeDisplay3>true</timeDisplay3>" +
        			"<paceDisplay1>true</paceDisplay1>" +
        			"<paceDisplay2>true</paceDisplay2>" +
        			"<paceDisplay3>true</paceDisplay3>" +
        			"<heartRateDisplay1>true</heartRateDisplay1>" +
        			"<heartRateDisplay2>true</heartRateDisplay2>" +
        			"<heartRateDisplay3>true</heartRateDisplay3>" +
        			"<displayOverMedia>true</displayOverMedia>" +
        			"</display_settings>" +
        			"</console>" +
        			"</discover>";
        			
                  int[] data;
		           byte[] byteData;

                  try {
   				byteData = userSettings.getBytes("UTF-8");
      	       } catch (UnsupportedEncodingException e) {
   				e.printStackTrace();
   				return;
               }

                  // Logs the sizes and the full document through LogWriter.
                  LogWriter.getInstance(null).addToLog("userSettingsSize = "+userSettings.length()+", utfSize = "+byteData.length, true);
                  LogWriter.getInstance(null).addToLog(userSettings+"", true);

                  data = new int[byteData.length];         	

                  // Each UTF-8 byte is masked to the range 0 to 255 before it goes into the
                  // payload.
                  for(int i = 0; i < byteData.length; i++) {
           	      data[i] = byteData[i] & 0xFF;
                  }

         // Issued on the dispatch thread that received the request.
         ProtocolCommand command = new ProtocolCommand(ProtocolCommand.RET_USER_SETTINGS, data);    
         _serviceBinder.issueCommand(command);
        }
}
