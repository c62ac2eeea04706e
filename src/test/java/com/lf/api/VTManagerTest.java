/*
 * Exercises VTManager against ServiceStandIn: sign-in through a WebView, token reuse and refresh,
 * profile and workouts, posted results and the progress they produce. It also covers refusals, a
 * timeout and the default library. pointAtTheStandIn resets C.BASEURL, the redirect address and
 * the licence before each test, because other tests move them and VTManager is a singleton whose
 * token outlives a test. signIn waits for the three authorization events and returns the token
 * from the completed one. consoleResultXml builds the result file that both this class and
 * EquipmentManagerTest use.
 */
package com.lf.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.webkit.WebView;

import com.lf.api.events.AuthorizationEvent;
import com.lf.api.events.Event;
import com.lf.api.exceptions.InvalidCredentialException;
import com.lf.api.exceptions.InvalidUsageException;
import com.lf.api.internalconstant.C;
import com.lf.api.models.AccessToken;
import com.lf.api.models.EventListener;
import com.lf.api.models.Progress;
import com.lf.api.models.User;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStrengthSet;
import com.lf.api.stubs.ServiceStandIn;
import com.lf.api.stubs.ShadowBrowserWebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBrowserWebView.class)
public class VTManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final VTManager vt = VTManager.getInstance();
	private final List<Event> events = new ArrayList<Event>();

	@Before
	public void pointAtTheStandIn() throws Exception {
		C.BASEURL = ServiceStandIn.get().baseUrl();
		// The redirect address derives from the base address, so it is rebuilt whenever the base
		// moves.
		VTManager.REDIRECT_OAUTH_URL = C.BASEURL + "blank.html";
		Licence.grant();
	}

	private AccessToken signIn() throws Exception {
		EventListener record = new EventListener() {
			@Override
			public void execute(Event event) {
				events.add(event);
			}
		};
		// One listener records all three event types into events, in arrival order.
		for (String type : new String[] {AuthorizationEvent.AUTHORIZATION_INIT,
				AuthorizationEvent.AUTHORIZATION_LOGIN_SUCCESS, AuthorizationEvent.AUTHORIZATION_COMPLETED}) {
			vt.addEventListener(type, record);
		}
		vt.login(context, new WebView(context));
		// Three events means init, login success and completion have all arrived; the third
		// carries the access token.
		Await.until("sign-in", () -> events.size() == 3);
		return ((AuthorizationEvent) events.get(2)).getAccessToken();
	}

	@Test
	public void loginThroughTheWebViewDispatchesInitLoginSuccessAndComplete() throws Exception {
		AccessToken token = signIn();

		assertEquals(AuthorizationEvent.AUTHORIZATION_INIT, events.get(0).getEventType());
		assertEquals(AuthorizationEvent.AUTHORIZATION_LOGIN_SUCCESS, events.get(1).getEventType());
		assertNotNull(((AuthorizationEvent) events.get(1)).getRequestToken().getRequestTokenCode());
		assertEquals(AuthorizationEvent.AUTHORIZATION_COMPLETED, events.get(2).getEventType());
		assertTrue(token.isAccessTokenValid());
		assertEquals(token.getAccessToken(), vt.getAccessToken().getAccessToken());
	}

	@Test
	public void loginWithATokenKeepsAValidOneAndRefreshesAnExpiredOne() throws Exception {
		AccessToken token = signIn();
		// A still-valid token comes back as the same object, without a refresh.
		assertSame(token, vt.login(token));

		// A clone is expired so that the signed-in token itself stays valid.
		AccessToken expired = token.clone();
		expired.setAccessTokenExpiry(new Date(System.currentTimeMillis() - 1000));
		AccessToken renewed = vt.login(expired);

		assertTrue(renewed.isAccessTokenValid());
		// The refresh issues a new token string, and the profile call shows the service accepts
		// it.
		assertNotEquals(token.getAccessToken(), renewed.getAccessToken());
		assertEquals("runner", vt.getUserProfile().getUsername());
	}

	@Test
	public void profileAndWorkoutsComeFromTheSignedInAccount() throws Exception {
		signIn();
		User user = vt.getUserProfile();
		assertEquals("runner", user.getUsername());
		assertEquals("M", user.getPreferredUnitString());

		List<WorkoutPreset> presets = vt.getUserWorkout();
		assertEquals(1, presets.size());
		assertEquals("Morning Hills", presets.get(0).getWorkoutName());
	}

	@Test
	public void postedResultsReachTheServiceAndItsProgress() throws Exception {
		signIn();
		// Fetching the profile first gives VTManager the user's unit for the cardio post.
		vt.getUserProfile();
		// 1 is metric, as in Unit, so distances here count as kilometres.
		vt.setUnit(1);
		Progress before = vt.getProgressSummary();

		WorkoutResult cardio = new WorkoutResult(WorkoutResult.WOKROUTTYPE_CARDIO);
		cardio.setWorkoutname("Evening run");
		cardio.setWorkoutDate(Calendar.getInstance());
		cardio.setElapsedTime(1800);
		cardio.setDistance(5);
		cardio.setCalories(250);
		vt.postUserWorkout(cardio);

		WorkoutResult strength = new WorkoutResult(WorkoutResult.WORKOUTTYPE_STRENGTH);
		strength.setWorkoutname("Legs");
		strength.setWorkoutDate(Calendar.getInstance());
		strength.addWorkoutStrengthSet(new WorkoutStrengthSet(10, 20));
		strength.addWorkoutStrengthSet(new WorkoutStrengthSet(8, 25));
		vt.postUserWorkout(strength);

		WorkoutResult console = new WorkoutResult(WorkoutResult.WORKOUTTYPE_LIFEFITNESS);
		console.setEquipmentResultxml(consoleResultXml(100, 2, 600));
		vt.postUserWorkout(console);

		Progress after = vt.getProgressSummary();
		// The deltas follow from the three posts. Calories are 250 + 100 = 350, distance 5 + 2 = 7
		// and duration 1800 + 600 = 2400 seconds. Weight lifted is 10 × 20 + 8 × 25 = 400, all
		// from the strength result.
		assertEquals(350, after.getCaloriesThisWeek() - before.getCaloriesThisWeek(), 1e-6);
		assertEquals(7, after.getDistanceThisMonth() - before.getDistanceThisMonth(), 1e-6);
		assertEquals(2400, after.getDurationThisYear() - before.getDurationThisYear(), 1e-6);
		assertEquals(400, after.getWeightLiftedThisWeek() - before.getWeightLiftedThisWeek(), 1e-6);
		assertTrue(after.getWorkoutDaysThisWeek() >= 1);
	}

	@Test
	public void postingRefusesWithoutSetsAMalformedResultARejectedTokenAndAfterLogout() throws Exception {
		signIn();
		vt.getUserProfile();
		try {
			// A strength result with no sets is refused before anything is sent.
			vt.postUserWorkout(new WorkoutResult(WorkoutResult.WORKOUTTYPE_STRENGTH));
			fail("a strength result without sets was posted");
		} catch (InvalidUsageException expected) {
		}
		try {
			vt.postUserWorkout(new WorkoutResult(WorkoutResult.WOKROUTTYPE_CARDIO));
			fail("a result without a name was taken");
		} catch (InvalidUsageException expected) {
			assertEquals("Need workout name parameter.", expected.getMessage());
		}

		// login takes the forged token, but the service rejects it on the next call.
		AccessToken forged = vt.getAccessToken().clone();
		forged.setAccessToken("not-issued");
		vt.login(forged);
		try {
			vt.getUserWorkout();
			fail("a token the service never issued was accepted");
		} catch (InvalidCredentialException expected) {
		}

		vt.logout();
		try {
			vt.getProgressSummary();
			fail("progress after logout");
		} catch (InvalidCredentialException expected) {
		}
	}

	@Test
	public void aCardioResultPostsWithTheManagersUnitWhenNoProfileWasFetched() throws Exception {
		AccessToken token = signIn();
		// After logout, login with the still-valid token reuses it without a profile fetch, so the
		// post uses the manager's unit. The test passes if nothing is thrown.
		vt.logout();
		vt.login(token);
		WorkoutResult cardio = new WorkoutResult(WorkoutResult.WOKROUTTYPE_CARDIO);
		cardio.setWorkoutname("Evening run");
		cardio.setWorkoutDate(Calendar.getInstance());
		vt.postUserWorkout(cardio);
	}

	@Test
	public void aServiceThatNeverAnswersTimesOut() throws Exception {
		signIn();
		// The OS accepts the connection into the backlog, but nothing ever reads or answers, so
		// the request can only end by timing out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			C.BASEURL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			// Run on another thread with a 30-second bound, so that a call that never times out
			// fails the test instead of hanging it.
			Future<User> profile = Executors.newSingleThreadExecutor().submit(() -> vt.getUserProfile());
			try {
				profile.get(30, TimeUnit.SECONDS);
				fail("a profile from a silent service");
			} catch (ExecutionException expected) {
				// The IOException raised by the HTTP call reaches the Future as the cause.
				assertTrue(expected.getCause() instanceof IOException);
			}
		}
	}

	@Test
	public void defaultWorkoutsComeFromTheShippedLibrary() throws Exception {
		List<WorkoutPreset> presets = vt.getDefaultWorkouts(context);
		assertEquals(3, presets.size());
		assertEquals("Manual 20 Minutes", presets.get(0).getWorkoutName());
		assertTrue(presets.get(2).isDeviceCompatible(4));
	}

	/** A result file as a console writes it. */
	static String consoleResultXml(double calories, double distanceKm, double seconds) {
		// The current time with its offset, so a posted result falls in this week, month and year
		// for the progress deltas.
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
		// The numbers are joined as doubles, so 100 appears as 100.0. EquipmentManagerTest relies
		// on device type 32, and units 1 marks the values as metric.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workout>\n"
				+ "<device-info><manufacture-id>9</manufacture-id><device-type>32</device-type>"
				+ "<software-ver>1.5</software-ver><build-ver>12</build-ver></device-info>\n"
				+ "<user-profile><height units=\"1\">170</height><units>1</units></user-profile>\n"
				+ "<workout-summary><date-time>" + now + "</date-time><elapsed-time>" + seconds + "</elapsed-time>"
				+ "<calories>" + calories + "</calories><distance units=\"1\">" + distanceKm + "</distance>"
				+ "<average-speed units=\"1\">12.0</average-speed></workout-summary>\n</workout>\n";
	}
}
