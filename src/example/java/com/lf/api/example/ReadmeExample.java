/*
 * Runs the README's walkthrough under Robolectric. It points the library at ServiceStandIn, lets a
 * licence key be refused, and shows that a manager then only reports errors. It ends with a
 * debug-mode session driven by an observer holding one preset. PrintingObserver prints each
 * callback and hands the manager its preset list. Its synchronized onDisconnected wakes the test
 * thread, which waits on the same observer's monitor. C.BASEURL is set before setLicense so that
 * the licence check goes to ServiceStandIn. DEBUG_MODE is set before the second manager is built.
 */
package com.lf.api.example;

import android.content.Context;
import android.util.Base64;

import com.lf.api.EquipmentManager;
import com.lf.api.EquipmentObserver;
import com.lf.api.License;
import com.lf.api.VTManager;
import com.lf.api.internalconstant.C;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;
import com.lf.api.stubs.ServiceStandIn;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app without a licence, then a simulated console session. Robolectric
 * is its Android host; run it with mvn -q -Pexample test.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	@Test
	public void run() throws Exception {
		// Robolectric's application context; setLicense and VTManager both take it.
		Context context = RuntimeEnvironment.getApplication();
		ServiceStandIn service = ServiceStandIn.get(); // the service stand-in on 127.0.0.1
		C.BASEURL = service.baseUrl();

		License.getInstance().setLicense(context, "DEMO-KEY");
		// The check runs apart from setLicense. This polls until ServiceStandIn has counted a
		// check request, and the 200 ms pause then gives the reply time to be applied before
		// isLicenseValid is read.
		while (service.licenceChecks() == 0) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		System.out.println("licence refused, valid: " + License.getInstance().isLicenseValid());

		// Without a valid licence, start() reports an InvalidLicenseException through onError and
		// never calls onInit, as LicenseTest asserts; this observer's empty preset list is never
		// asked for.
		EquipmentManager manager = Robolectric.buildService(EquipmentManager.class).create().get();
		manager.registerObserver(new PrintingObserver(Collections.<WorkoutPreset>emptyList()));
		manager.start();
		// Any exception is printed so that the example goes on to the simulated session.
		try {
			VTManager.getInstance().getDefaultWorkouts(context);
		} catch (Exception e) {
			System.out.println("VTManager: " + e);
		}

		// a 3-second time goal for the simulated session
		String presetXml = "<workout-preset><goal-type>1</goal-type><goal-value>3</goal-value></workout-preset>";
		// The preset file travels Base64-encoded inside the preset's JSON as presetFile; NO_WRAP
		// keeps the encoding on one line.
		WorkoutPreset preset = new WorkoutPreset(new JSONObject().put("workoutName", "Short run")
				.put("presetFile", Base64.encodeToString(presetXml.getBytes("UTF-8"), Base64.NO_WRAP)));
		EquipmentManager.DEBUG_MODE = true;
		PrintingObserver observer = new PrintingObserver(Collections.singletonList(preset));
		// With DEBUG_MODE set, registering the observer alone starts the simulated session; no
		// start() call is made.
		Robolectric.buildService(EquipmentManager.class).create().get().registerObserver(observer);
		// onDisconnected calls notifyAll under this same monitor, which ends the wait; the
		// 60-second limit keeps the example from hanging if no session ends.
		synchronized (observer) {
			observer.wait(60000);
		}
	}

	/**
	 * Prints the connection, stream and result callbacks and leaves the console-setting and
	 * acknowledgement callbacks empty.
	 */
	static class PrintingObserver implements EquipmentObserver {
		private final List<WorkoutPreset> presets;

		PrintingObserver(List<WorkoutPreset> ppresets) {
			presets = ppresets;
		}

		/**
		 * The manager collects presets from each observer through this; the list is returned as
		 * given.
		 */
		public List<WorkoutPreset> onSendingWorkoutPreset() { return presets; }
		public void onInit() { System.out.println("onInit"); }
		public void onConnection() { System.out.println("onConnection"); }
		public void onConnected() { System.out.println("onConnected"); }
		public void onWorkoutPresetSent() { System.out.println("onWorkoutPresetSent"); }
		public void onStreamReceived(WorkoutStream s) {
			System.out.println("onStreamReceived: " + s.getWorkoutElapseSeconds() + " s of " + s.getTargetWorkoutSeconds()
					+ ", speed " + s.getCurrentSpeed() + ", calories " + s.getAccumulatedCalories());
		}
		public void onWorkoutResultReceived(WorkoutResult r) {
			System.out.println("onWorkoutResultReceived: " + r.getElapsedTime() + " s, " + r.getCalories() + " calories, distance "
					+ r.getDistance() + ", average speed " + r.getAverageSpeed());
		}
		public synchronized void onDisconnected() { System.out.println("onDisconnected"); notifyAll(); }
		public void onError(Exception e) { System.out.println("onError: " + e); }
		public void onConsoleUnitsReceived(byte units) { }
		public void onConsoleMaxTimeReceived(int second) { }
		public void onConsoleMaxInclineReceived(double maxIncline) { }
		public void onSetWorkoutInclineAckReceived(boolean acknowledged) { }
		public void onSetWorkoutWattsAckReceived(boolean acknowledged) { }
		public void onSetWorkoutLevelAckReceived(boolean acknowledged) { }
		public void onSetWorkoutThrAckReceived(boolean acknowledged) { }
		public void onShowConsoleMessageAckReceived(boolean acknowledged) { }
		public void onAutoLoginRequest() { }
		public void onWorkoutPaused() { }
		public void onWorkoutResume() { }
	}
}
