/*
 * Checks the licence gate. With a refused key, VTManager throws InvalidLicenseException, and
 * EquipmentManager.start reports it without initialising. Switching between the live and QA
 * environments moves C.BASEURL and VTManager.REDIRECT_OAUTH_URL. Cached shared preferences are
 * cleared only when the environment actually changes.
 */
package com.lf.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.internalconstant.C;
import com.lf.api.stubs.ServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aRefusedKeyLeavesEveryGatedCallRefusing() throws Exception {
		// License is a singleton that other tests grant, so it is revoked first.
		Licence.revoke();
		ServiceStandIn service = ServiceStandIn.get();
		C.BASEURL = service.baseUrl();
		// ServiceStandIn is shared across tests, so earlier checks are counted and only a newer
		// one is waited for.
		int checks = service.licenceChecks();

		License.getInstance().setLicense(context, "DEMO-KEY");
		Await.until("the licence check", () -> service.licenceChecks() > checks);
		// The wait ends when the request arrives; the pause gives the reply time to be applied.
		Thread.sleep(200);
		assertFalse(License.getInstance().isLicenseValid());

		try {
			VTManager.getInstance().getUserWorkout();
			fail("a VTManager call ran without a licence");
		} catch (InvalidLicenseException expected) {
		}
		EquipmentManager manager = Robolectric.buildService(EquipmentManager.class).create().get();
		RecordingObserver observer = new RecordingObserver();
		manager.registerObserver(observer);
		manager.start();
		assertTrue(observer.errors.get(0) instanceof InvalidLicenseException);
		assertFalse(observer.calls.contains("onInit"));
	}

	@Test
	public void switchingTheEnvironmentMovesTheServiceAndClearsTheCache() {
		SharedPreferences prefs = context.getSharedPreferences("sharepref", Context.MODE_PRIVATE);
		prefs.edit().putString("yekyek", "cached").putString("YEKETAD", "cached").commit();
		try {
			License.getInstance().setEnvironmentToLive(context, true);
			assertEquals("https://www.service.example/", C.BASEURL);
			// The redirect address is rebuilt from the new base address.
			assertEquals(C.BASEURL + "blank.html", VTManager.REDIRECT_OAUTH_URL);
			assertFalse(prefs.contains("yekyek"));

			prefs.edit().putString("yekyek", "cached").commit();
			License.getInstance().setEnvironmentToLive(context, true);
			assertTrue("staying live keeps the cache", prefs.contains("yekyek"));

			License.getInstance().setEnvironmentToLive(context, false);
			assertEquals("https://qa.service.example/", C.BASEURL);
			assertFalse(prefs.contains("yekyek"));
		} finally {
			// Switching back in finally leaves the QA address for later tests, even if an
			// assertion failed.
			License.getInstance().setEnvironmentToLive(context, false);
		}
	}
}
