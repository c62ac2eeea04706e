/*
 * Drives EquipmentManager and DeviceConnector against a ConsoleStandIn that the shadowed
 * UsbManager presents. It checks what reaches the console and what the RecordingObserver hears.
 * startSession grants the licence, plugs in the accessory with permission, builds and binds the
 * manager and hands Robolectric the DeviceConnector binder. It waits for the driver to ask for the
 * packet size, then calls start() and waits for the console version. Await.until idles the main
 * looper while polling, because callbacks come from the driver's thread and from posts to that
 * looper. unplug stops the manager, closes the console and clears the static DEBUG_MODE.
 */
package com.lf.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import com.lf.api.controller.usb.DeviceConnector;
import com.lf.api.exceptions.InvalidProtocolException;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;
import com.lf.api.stubs.ConsoleStandIn;
import com.lf.api.stubs.ShadowAccessoryUsbManager;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * ShadowAccessoryUsbManager lets each test choose which accessory is attached and whether
 * permission is granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccessoryUsbManager.class)
public class EquipmentManagerTest {

	/**
	 * Packet size the console reports. The 1000-character message in the first test checks that
	 * sends are split by it, leaving at most 395 payload bytes per packet, 5 fewer than this.
	 */
	private static final int PACKET_SIZE = 400;

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance per method, so each test gets a fresh observer and empty
	 * lists.
	 */
	private final RecordingObserver observer = new RecordingObserver();
	private ConsoleStandIn console;
	private EquipmentManager manager;

	/** Plugs a console in and runs start() as an app does; the host's part is Android's. */
	private void startSession() throws Exception {
		// Granted first because start() reports InvalidLicenseException and never connects without
		// a licence.
		Licence.grant();
		console = ConsoleStandIn.attach(PACKET_SIZE);
		ShadowAccessoryUsbManager usb = Shadow.extract(context.getSystemService(UsbManager.class));
		// The accessory and its permission must exist before DeviceConnector is bound. A bind
		// without an accessory only reports an error, as
		// aBindWithNoAccessoryReportsAnErrorAndTheNextBindConnects shows.
		usb.setAttachedUsbAccessory(console.accessory());
		usb.grantPermission(console.accessory());

		ServiceController<EquipmentManager> controller = Robolectric.buildService(EquipmentManager.class).create();
		manager = controller.get();
		manager.registerObserver(observer);
		// Runs the manager's onBind as an app binding to it would.
		controller.bind();

		Intent intent = new Intent(context, DeviceConnector.class)
				.putExtra(EquipmentManager.KEY_ACCESSORY_SERIAL, console.accessory().getSerial());
		// The intent carries the accessory's serial for the connector. Registering its binder
		// makes a bindService call for DeviceConnector receive it.
		IBinder binder = Robolectric.buildService(DeviceConnector.class, intent).create().get().onBind(intent);
		shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DeviceConnector.class), binder);
		// DeviceDriver takes commands once its thread runs, which it shows by asking for the packet size
		Await.until("the driver", () -> console.received(17).size() == 1);

		// start() asks the console about itself; once version 2.1.7 is known, the console has
		// answered.
		manager.start();
		Await.until("the console version", () -> "2.1.7".equals(manager.getConsoleVersion()));
	}

	@After
	public void unplug() throws Exception {
		// DEBUG_MODE is static, so a value left set would make later tests' managers run simulated
		// sessions.
		EquipmentManager.DEBUG_MODE = false;
		// Only tests that attached a console have a session to stop and a console to close.
		if (console != null) {
			manager.stop();
			console.close();
		}
	}

	@Test
	public void startConnectsAndAsksTheConsoleAboutItself() throws Exception {
		startSession();
		// The first three callbacks come in this order: onConnection before onInit and
		// onConnected.
		assertEquals(Arrays.asList("onConnection", "onInit", "onConnected"), observer.calls.subList(0, 3));
		// Values must match RecordingObserver's formatting: the byte unit prints as 1 and the
		// double incline as 15.0.
		Await.until("units, max time, max incline", () -> observer.saw("onConsoleUnitsReceived:1")
				&& observer.saw("onConsoleMaxTimeReceived:99") && observer.saw("onConsoleMaxInclineReceived:15.0"));

		// the console's packet size is applied: 1001 bytes go out in packets of at most 395
		char[] text = new char[1000];
		Arrays.fill(text, 'x');
		// The 1000 characters plus the terminating zero byte, which the short message's text
		// shows, make 1001 bytes. At 395 per packet that is 395 + 395 + 211, which is three
		// packets.
		assertTrue(manager.sendShowConsoleMessage(new String(text)));
		Await.until("the long message", () -> console.received(34).size() == 1);
		assertEquals(3, console.received(34).get(0).packets);
		assertEquals(1001, console.received(34).get(0).payload.length);
		assertEquals(Collections.emptyList(), console.faults());
	}

	@Test
	public void theConsoleGetsTheObserversPresets() throws Exception {
		startSession();
		// Presets are added after start() but before the console asks, since the manager reads
		// them through onSendingWorkoutPreset when the request comes.
		observer.presets.addAll(VTManager.getInstance().getDefaultWorkouts(context));
		// The request carries device type 1, which getDeviceType reports afterwards; all three
		// default presets are sent for it.
		console.requestPresets(1);
		Await.until("the preset files", () -> console.presetFiles().size() == 3);

		assertEquals(Arrays.asList("Manual20", "Distance5k", "Calories300"), console.presetNames());
		assertTrue(console.presetFiles().get(0).contains("<goal-value>1200</goal-value>"));
		assertTrue(console.presetFiles().get(2).contains("<goal-type>3</goal-type>"));
		// One onWorkoutPresetSent arrives for each of the three files.
		Await.until("onWorkoutPresetSent", () -> observer.calls.stream().filter("onWorkoutPresetSent"::equals).count() == 3);
		assertEquals(Integer.valueOf(1), manager.getDeviceType());
	}

	@Test
	public void streamsAreDecodedAndPauseAndResumeAreReported() throws Exception {
		startSession();
		// The first seven arguments come back as elapsed seconds, target seconds, calories,
		// distance, speed, heart rate and level, in the order asserted below. The last argument is
		// varied by the next two frames.
		console.sendStream(65, 1200, 30, 150, 85, 180, 7, 1);
		Await.until("a stream", () -> observer.streams.size() == 1);
		WorkoutStream stream = observer.streams.get(0);
		assertEquals(65, stream.getWorkoutElapseSeconds(), 0);
		assertEquals(1200, stream.getTargetWorkoutSeconds(), 0);
		assertEquals(30, stream.getAccumulatedCalories(), 0);
		assertEquals(150, stream.getAccumulatedDistance(), 0);
		assertEquals(85, stream.getCurrentSpeed(), 0);
		assertEquals(180, stream.getCurrentHeartRate(), 0);
		assertEquals(7, stream.getCurrentLevel(), 0);

		// Changing the last argument from 1 to 2, with speed 0, is reported as onWorkoutPaused;
		// going back to 1 gives onWorkoutResume.
		console.sendStream(66, 1200, 30, 151, 0, 170, 7, 2);
		Await.until("onWorkoutPaused", () -> observer.saw("onWorkoutPaused"));
		console.sendStream(67, 1200, 31, 152, 80, 172, 7, 1);
		Await.until("onWorkoutResume", () -> observer.saw("onWorkoutResume"));
	}

	@Test
	public void aResultFileInChunksBecomesAWorkoutResult() throws Exception {
		startSession();
		// The file is sent in chunks. The observer hears of it only once the whole XML has been
		// rebuilt and parsed into a WorkoutResult.
		console.sendResult("Result 0001.xml", VTManagerTest.consoleResultXml(123, 4.5, 1500), 100);
		Await.until("the result", () -> observer.results.size() == 1);

		WorkoutResult result = observer.results.get(0);
		assertEquals(WorkoutResult.WORKOUTTYPE_LIFEFITNESS, result.getType());
		assertEquals(123, result.getCalories(), 0);
		assertEquals(4.5, result.getDistance(), 0);
		assertEquals(1500, result.getElapsedTime(), 0);
		// 32 is the device-type that consoleResultXml writes into the file.
		assertEquals(32, result.getEquipment().deviceType);
		// After the file, the manager answers the console with command 12.
		Await.until("the ack of the file", () -> console.received(12).size() == 1);
	}

	@Test
	public void setCommandsReachTheConsoleAndTheirAcksTheObservers() throws Exception {
		startSession();
		// Incline goes out in tenths as two bytes, high byte first, so 2.5 becomes {0, 25}. Only
		// one incline command is expected at the console.
		manager.sendSetWorkoutIncline(2.5);
		manager.sendSetWorkoutIncline(3.0);
		manager.sendSetWorkoutWatts(150);
		manager.sendSetWorkoutLevel(12);
		manager.sendSetWorkoutThr(140);
		assertTrue(manager.sendShowConsoleMessage("Keep going!"));
		// 1025 characters are refused: the call returns false and the observer gets one onError,
		// whereas the 1000-character message in the first test was taken.
		assertFalse(manager.sendShowConsoleMessage(new String(new char[1025])));
		assertEquals(1, observer.errors.size());

		Await.until("the acks", () -> observer.saw("onSetWorkoutInclineAckReceived:true")
				&& observer.saw("onSetWorkoutWattsAckReceived:true") && observer.saw("onSetWorkoutLevelAckReceived:true")
				&& observer.saw("onSetWorkoutThrAckReceived:true") && observer.saw("onShowConsoleMessageAckReceived:true"));
		assertEquals(1, console.received(26).size());
		assertArrayEquals(new byte[] {0, 25}, console.received(26).get(0).payload);
		// Watts 150 takes two bytes: high 0 and low 150, which is -106 as a signed byte, hence the
		// cast. Level 12 and THR 140 each take one byte.
		assertArrayEquals(new byte[] {0, (byte) 150}, console.received(28).get(0).payload);
		assertArrayEquals(new byte[] {12}, console.received(30).get(0).payload);
		assertArrayEquals(new byte[] {(byte) 140}, console.received(32).get(0).payload);
		// The message reaches the console with a zero byte appended.
		assertEquals("Keep going!\0", console.received(34).get(0).text());
		assertEquals(Collections.emptyList(), console.faults());
	}

	@Test
	public void theConsoleAsksForUserInfoAndSettings() throws Exception {
		startSession();
		// Command 36 from the console surfaces as onAutoLoginRequest. returnUserInfo answers with
		// 37 carrying the XML unchanged, while 38 is answered with 39 without the observer taking
		// part.
		console.send(36);
		Await.until("onAutoLoginRequest", () -> observer.saw("onAutoLoginRequest"));
		manager.returnUserInfo("<user><name>Robin</name></user>");
		Await.until("the user info", () -> console.received(37).size() == 1);
		assertEquals("<user><name>Robin</name></user>", console.received(37).get(0).text());

		console.send(38);
		Await.until("the settings", () -> console.received(39).size() == 1);
		assertTrue(console.received(39).get(0).text().contains("<console_language>en_US</console_language>"));
	}

	@Test
	public void detachingOrUnpluggingDisconnects() throws Exception {
		startSession();
		// The platform's detach broadcast ends the session once; the console closing its end
		// afterwards gives a second onDisconnected.
		context.sendBroadcast(new Intent("android.hardware.usb.action.USB_ACCESSORY_DETACHED"));
		Await.until("onDisconnected", () -> observer.saw("onDisconnected"));

		console.close();
		Await.until("a second onDisconnected",
				() -> observer.calls.stream().filter("onDisconnected"::equals).count() == 2);
		// Index 1, because index 0 is the detach broadcast this test sent itself.
		assertEquals(EquipmentManager.FILTER_STREAM_DISCONNECT,
				shadowOf(context).getBroadcastIntents().get(1).getAction());
	}

	@Test
	public void aBindWithNoAccessoryReportsAnErrorAndTheNextBindConnects() throws Exception {
		Licence.grant();
		manager = Robolectric.buildService(EquipmentManager.class).create().get();
		manager.registerObserver(observer);
		Intent intent = new Intent(context, DeviceConnector.class);
		ServiceController<DeviceConnector> connector = Robolectric.buildService(DeviceConnector.class, intent).create();
		// With no accessory attached, onBind reports one error to the registered observer instead
		// of starting a driver.
		connector.get().onBind(intent);
		assertEquals(1, observer.errors.size());

		console = ConsoleStandIn.attach(PACKET_SIZE);
		ShadowAccessoryUsbManager usb = Shadow.extract(context.getSystemService(UsbManager.class));
		usb.setAttachedUsbAccessory(console.accessory());
		// The same connector, bound again once the accessory is attached, starts its driver.
		connector.get().onBind(intent);
		Await.until("the driver", () -> console.received(17).size() == 1);
		// Delivers onStartCommand to the connector with flags 0 and start id 1.
		connector.startCommand(0, 1);
	}

	@Test
	public void anUnknownCommandIsAProtocolError() throws Exception {
		startSession();
		// 42 is a command the manager has no case for; it answers with InvalidProtocolException
		// through onError.
		console.send(42);
		Await.until("onError", () -> observer.saw("onError"));
		assertTrue(observer.errors.get(0) instanceof InvalidProtocolException);
	}

	@Test
	public void anObserverRegisteredBeforeAnotherCanBeUnregisteredAndIsKeptOnce() throws Exception {
		Licence.grant();
		EquipmentManager manager = Robolectric.buildService(EquipmentManager.class).create().get();
		RecordingObserver first = new RecordingObserver();
		RecordingObserver second = new RecordingObserver();
		first.presets.add(new WorkoutPreset(new JSONObject().put("workoutName", "first")));
		second.presets.add(new WorkoutPreset(new JSONObject().put("workoutName", "second")));
		manager.registerObserver(first);
		manager.registerObserver(second);
		// Registering first again does not add it twice, so two observers give two presets.
		manager.registerObserver(first);
		assertEquals(2, manager.getWorkoutlistfromObservers().size());

		manager.unregisterObserver(first);
		// After first is unregistered, second's preset is the only one left and so comes first.
		assertEquals("second", manager.getWorkoutlistfromObservers().get(0).getWorkoutName());
		assertEquals(1, manager.getWorkoutlistfromObservers().size());
	}

	@Test
	public void debugModeSimulatesASessionForTheFirstPresetsGoal() throws Exception {
		EquipmentManager.DEBUG_MODE = true;
		// With DEBUG_MODE set before the manager is built, registering an observer alone starts a
		// simulated session: no start() call, no console and no onConnection.
		EquipmentManager manager = Robolectric.buildService(EquipmentManager.class).create().get();
		// Goal type 3 with value 0.5 shows up in the streams as a target of 0.5 calories.
		observer.presets.add(new WorkoutPreset(new JSONObject().put("presetFile", android.util.Base64.encodeToString(
				"<workout-preset><goal-type>3</goal-type><goal-value>0.5</goal-value></workout-preset>".getBytes(), android.util.Base64.NO_WRAP))));
		manager.registerObserver(observer);

		Await.until("the simulated session", () -> observer.saw("onDisconnected"));
		assertEquals(Arrays.asList("onInit", "onConnected", "onWorkoutPresetSent", "onWorkoutResultReceived", "onDisconnected"),
				observer.calls);
		assertEquals(3, observer.streams.size());
		assertEquals(0.5, observer.streams.get(2).getTargetCalories(), 0);
		// The session ends after three streams at 3 seconds with 0.6 calories, past the 0.5 goal.
		assertEquals(0.6, observer.results.get(0).getCalories(), 1e-9);
		assertEquals(3, observer.results.get(0).getElapsedTime(), 0);
	}
}
