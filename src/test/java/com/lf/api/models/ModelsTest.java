/*
 * Robolectric tests of the model classes and TokenUtils. They cover WorkoutResult's date format,
 * strength-set JSON and console XML parsing, and how WorkoutPreset, User and Progress read the
 * service's JSON codes. They also cover the validity rules of AccessToken and RequestToken and how
 * an OAuth redirect URL becomes an AccessToken.
 */
package com.lf.api.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lf.api.utils.TokenUtils;

import java.lang.reflect.MalformedParameterizedTypeException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void aResultDatesWithAColonInTheOffsetAndNumbersItsStrengthSets() throws Exception {
		WorkoutResult result = new WorkoutResult(WorkoutResult.WORKOUTTYPE_STRENGTH);
		// An unset workout date formats as the empty string. Once a date is set, the text must
		// carry seconds and an offset written with a colon, such as +02:00.
		assertEquals("", result.getWorkoutdateFormattedYYYYMMDDHHMMSS());
		result.setWorkoutDate(Calendar.getInstance());
		assertTrue(result.getWorkoutdateFormattedYYYYMMDDHHMMSS().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));

		// Sets are numbered from 1 in the order they were added, so the second set carries
		// setNumber "2". Repetitions and weight come back as given, 20.5 included.
		result.addWorkoutStrengthSet(new WorkoutStrengthSet(10, 20.5));
		result.addWorkoutStrengthSet(new WorkoutStrengthSet(8, 25));
		JSONArray sets = result.getStrengthWorkoutInJsonArray();
		assertEquals("2", sets.getJSONObject(1).getString("setNumber"));
		assertEquals(10, sets.getJSONObject(0).getInt("repetitionsCount"));
		assertEquals(20.5, sets.getJSONObject(0).getDouble("resistanceWeight"), 0);
	}

	@Test
	public void aConsoleResultWithoutAProfileKeepsWhatItReadAndThrows() {
		// With no user profile, setEquipmentResultxml is expected to throw NullPointerException,
		// but only after it has kept the XML and the 42 calories it parsed. The average pace stays
		// null.
		WorkoutResult result = new WorkoutResult(WorkoutResult.WORKOUTTYPE_LIFEFITNESS);
		String xml = "<workout><workout-summary><calories>42</calories></workout-summary></workout>";
		try {
			result.setEquipmentResultxml(xml);
			fail("a result without a user profile was taken whole");
		} catch (NullPointerException expected) {
		}
		assertEquals(42, result.getCalories(), 0);
		assertNull(result.getAveragePace());
		assertEquals(xml, result.getEquipmentResultxml());
	}

	@Test
	public void presetsAndProfilesMapTheServicesCodes() throws Exception {
		// Unit "I" maps to 1 and "M" maps to 0. A deviceType of "none" is not a list, and the
		// preset is expected to report device 1 as incompatible.
		WorkoutPreset preset = new WorkoutPreset(new JSONObject().put("unit", "I").put("deviceType", "none")
				.put("filename", "Hills.xml"));
		assertEquals(1, preset.getUnit());
		assertEquals("Hills.xml", preset.getFileName());
		assertFalse(preset.isDeviceCompatible(1));
		assertEquals(0, new WorkoutPreset(new JSONObject().put("unit", "M")).getUnit());

		User user = new User();
		// Gender "M" is expected to come out as GENDER_FEMALE. preferredUnit stays the raw string
		// "M", and nickName becomes the username.
		user.initByJSON(new JSONObject().put("gender", "M").put("preferredUnit", "M").put("nickName", "runner"));
		assertEquals(User.GENDER_FEMALE, user.getGender());
		assertEquals("M", user.getPreferredUnitString());
		assertEquals("runner", user.getUsername());

		User stopped = new User();
		// An age that is not a number is expected to leave the email unset as well.
		stopped.initByJSON(new JSONObject().put("age", "old").put("emailAddress", "a@example.org"));
		assertNull(stopped.getEmail());
	}

	@Test
	public void progressParsingStopsAtTheFirstBadValue() throws Exception {
		// Calories of 120 are kept. The non-numeric distance "far" ends the parse, so both
		// distance and the later duration of 5 stay at 0.
		Progress progress = new Progress(new JSONObject().put("caloriesThisWeek", 120)
				.put("distanceThisWeek", "far").put("durationThisWeek", 5));
		assertEquals(120, progress.getCaloriesThisWeek(), 0);
		assertEquals(0, progress.getDistanceThisWeek(), 0);
		assertEquals(0, progress.getDurationThisWeek(), 0);
	}

	@Test
	public void tokensAreValidOnlyWithACodeOrTokenAndAFutureExpiry() {
		// An empty token string is invalid even with an expiry a minute away. A non-empty token is
		// valid only while its expiry lies in the future, and an expiry of now already counts as
		// expired.
		AccessToken access = new AccessToken();
		access.setAccessToken("");
		access.setAccessTokenExpiry(new Date(System.currentTimeMillis() + 60000));
		assertFalse(access.isAccessTokenValid());
		access.setAccessToken("t");
		assertTrue(access.isAccessTokenValid());
		access.setAccessTokenExpiry(new Date());
		assertFalse(access.isAccessTokenValid());

		// A new request token has no code. It becomes valid only once it has both a code and a
		// future expiry.
		RequestToken request = new RequestToken("id", "secret");
		assertFalse(request.isValid());
		request.setRequestTokenCode("code");
		request.setRequestTokenExpiry(new Date(System.currentTimeMillis() + 60000));
		assertTrue(request.isValid());
	}

	@Test
	public void aRedirectGivesADecodedTokenThatExpiresADayEarly() {
		RequestToken request = new RequestToken("id", "secret");
		// Values are URL-decoded: %2F becomes '/' and %3D becomes '='. An expires_in of 172800 s
		// is two days, yet the expiry is expected one day from now within 2 s, so one day is taken
		// off. A URL without expires_in must throw MalformedParameterizedTypeException.
		AccessToken token = TokenUtils.parseUrlToAcessToken(
				"https://example.org/blank.html?access_token=a%2Fb&expires_in=172800&refresh_token=r%3D", request);
		assertEquals("a/b", token.getAccessToken());
		assertEquals("r=", token.getRefreshToken());
		long day = 24 * 60 * 60 * 1000L;
		assertEquals(System.currentTimeMillis() + day, token.getAccessTokenExpiry().getTime(), 2000);
		try {
			TokenUtils.parseUrlToAcessToken("https://example.org/blank.html?access_token=a", request);
			fail("a redirect without its expiry was taken");
		} catch (MalformedParameterizedTypeException expected) {
		}
	}
}
