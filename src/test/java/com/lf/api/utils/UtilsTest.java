/*
 * Robolectric tests of the utilities. They cover ByteArrayHelper conversions, the listener
 * registry of EventDispatcher, LFOauthHelper's sign-in header, and network and feature checks read
 * through shadowed platform services. They also cover how WorkoutHelper filters workout JSON by
 * device type, and the tests that need a context share the application in context.
 */
package com.lf.api.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;

import com.lf.api.events.Event;
import com.lf.api.models.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bytesAreNullTerminatedCheckedAndBase64Encoded() {
		// putString places the string after the given number of leading zeros and ends it with one
		// zero: an offset of 2 gives 0, 0, 'a', 'b', 0.
		assertArrayEquals(new int[] {0, 0, 'a', 'b', 0}, ByteArrayHelper.putString("ab", 2));
		// 255 becomes the byte -1. A value above 255, such as 300, must throw instead of wrapping.
		assertArrayEquals(new byte[] {-1, 1}, ByteArrayHelper.intArrayToByteArray(new int[] {255, 1}));
		try {
			ByteArrayHelper.intArrayToByteArray(new int[] {300, 0});
			fail("300 was taken for a byte");
		} catch (RuntimeException expected) {
		}
		String text = "Grüße <workout-preset/>";
		// The round trip must keep the non-ASCII letters and the angle brackets unchanged.
		assertEquals(text, ByteArrayHelper.decodeBase64String(ByteArrayHelper.encodeBase64String(text)));
	}

	@Test
	public void eventsReachOnlyTheListenersStillRegisteredForTheirType() {
		final List<String> heard = new ArrayList<String>();
		EventListener listener = new EventListener() {
			@Override
			public void execute(Event event) {
				heard.add(event.getEventType());
			}
		};
		// The listener is registered for "init" and "complete". "init" is heard, "other" has no
		// listeners, and "init" after its removal is not heard. "complete" is heard, then
		// removeEventListener("complete") with no listener clears that type, so the last dispatch
		// reaches no one.
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.addEventListener("init", listener);
		dispatcher.addEventListener("complete", listener);
		dispatcher.dispatchEvent(new Event("init"));
		dispatcher.dispatchEvent(new Event("other"));
		dispatcher.removeEventListener("init", listener);
		dispatcher.dispatchEvent(new Event("init"));
		dispatcher.dispatchEvent(new Event("complete"));
		dispatcher.removeEventListener("complete");
		dispatcher.dispatchEvent(new Event("complete"));
		assertEquals(List.of("init", "complete"), heard);
	}

	@Test
	public void theSignInHeaderCarriesKeyNonceTimestampAndSignature() {
		// The fields must appear in this order, joined by commas with no spaces. The nonce may be
		// negative and the timestamp has ten digits, which is seconds.
		assertTrue(LFOauthHelper.createSignInHeaderString("key", "secret").matches(
				"OAuth oauth_consumer_key=\"key\",oauth_nonce=\"-?\\d+\",oauth_timestamp=\"\\d{10}\",oauth_signature=\"c2VjcmV0\""));
	}

	@Test
	public void theNetworkStateIsReadFromThePlatform() {
		assertTrue(HttpHelper.isOnline(context));
		// Robolectric reports an active network by default. Setting the shadow's active network
		// info to null makes isOnline return false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(HttpHelper.isOnline(context));
	}

	@Test
	public void aFeatureIsAvailableOnlyWhenTheDeviceListsIt() {
		FeatureInfo accessory = new FeatureInfo();
		accessory.name = "android.hardware.usb.accessory";
		// Only features added to the shadow package manager count. The accessory feature is found,
		// and usb.host, which was never added, is not.
		shadowOf(context.getPackageManager()).addSystemAvailableFeature(accessory);
		assertTrue(PackageChecker.isFeatureAvailable(context, "android.hardware.usb.accessory"));
		assertFalse(PackageChecker.isFeatureAvailable(context, "android.hardware.usb.host"));
	}

	@Test
	public void workoutsAreFilteredByDeviceType() {
		// Workout a lists devices 1 and 2, b lists 3, and c has no deviceType. Filtering by 3
		// keeps only b, while -1 keeps all three, c included. The malformed "{" gives an empty
		// list rather than an exception.
		String json = "[{\"workoutName\":\"a\",\"deviceType\":[1,2]},{\"workoutName\":\"b\",\"deviceType\":[3]},{\"workoutName\":\"c\"}]";
		assertEquals(1, WorkoutHelper.getInstance().parseJsonStringToWorkouts(json, 3).size());
		assertEquals(3, WorkoutHelper.getInstance().parseJsonStringToWorkouts(json, -1).size());
		assertEquals(0, WorkoutHelper.getInstance().parseJsonStringToWorkouts("{", -1).size());
	}
}
