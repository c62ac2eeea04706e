/*
 * Robolectric tests for the data side of the USB controller package: the content provider behind
 * FitnessDataContract, how DeviceReaderWriter and MockDataReader read recorded fitness rows, the
 * LogWriter singleton writing into an EditText, and the Parcelable round trip of FitnessData. Each
 * reader takes a stream built by recording() over a temporary file, and its second constructor
 * argument is null in every case here.
 */
package com.lf.api.controller.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.lf.api.controller.usb.FitnessDataContract.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FitnessDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Joins the lines with '\n', with no newline after the last one, and writes them as UTF-8 to a
	 * new file in the per-test folder. TemporaryFolder deletes that file after the test, and the
	 * reader that is given the open stream owns it.
	 */
	private FileInputStream recording(String... lines) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return new FileInputStream(file);
	}

	@Test
	public void theProviderKeepsInsertedRowsAndRefusesTheRest() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(Data.RPM, 82);
		row.put(Data.RESISTANCE, 6);
		row.put(Data.HEART_RATE, 131);
		row.put(Data.MINUTE_DURATION, 12);
		row.put(Data.SECOND_DURATION, 30);

		// The first insert into the empty table is expected to get row id 1, so the returned URI
		// equals buildDataRowUri(1). An insert aimed at a row URI is expected to give null, and
		// the count of 1 below shows it added nothing.
		assertEquals(Data.buildDataRowUri(1), resolver.insert(Data.URI, row));
		assertNull(resolver.insert(Data.buildDataRowUri(1), row));
		try (Cursor cursor = resolver.query(Data.URI, null, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(131, cursor.getInt(cursor.getColumnIndexOrThrow(Data.HEART_RATE)));
		}
		// Delete and update must both throw. Any RuntimeException is accepted, so the exact
		// exception type is not pinned down.
		try {
			resolver.delete(Data.URI, null, null);
			fail("a delete was served");
		} catch (RuntimeException expected) {
		}
		try {
			resolver.update(Data.URI, row, null, null);
			fail("an update was served");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void recordedRowsAreReadUpToTheLimitSkippingComments() throws IOException {
		// The '#' header and the blank line are expected to be skipped. That leaves three data
		// rows, whose fields are minutes, seconds, rpm, resistance and heart rate, as the checks
		// on the first row confirm.
		DeviceReaderWriter reader = new DeviceReaderWriter(recording(
				"# durationMin durationSec rpm resistance heartRate", "0 5 80 4 120", "", "0 10 84 5 125", "1 0 90 6 130"), null);

		List<FitnessData> rows = reader.getAvailableFitnessData(2);
		assertEquals(2, rows.size());
		FitnessData first = rows.get(0);
		assertEquals(0, first.getDurationMin());
		assertEquals(5, first.getDurationSec());
		assertEquals(80, first.getRPM());
		assertEquals(4, first.getResistance());
		assertEquals(120, first.getHeartRate());

		// The reader keeps its place between calls. Two rows went out under the limit of 2, so a
		// limit of 5 returns the single row left, and the call after that returns an empty list
		// rather than throwing at the end of the stream.
		assertEquals(1, reader.getAvailableFitnessData(5).size());
		assertEquals(0, reader.getAvailableFitnessData(5).size());
	}

	@Test
	public void aLineWithoutFiveValuesEndsTheRead() throws IOException {
		// The second line has only three values, so the read stops there. The third line is never
		// returned, even though the limit of 3 would allow it.
		DeviceReaderWriter reader = new DeviceReaderWriter(recording("0 5 80 4 120", "0 10 84", "0 15 86 5 126"), null);
		assertEquals(1, reader.getAvailableFitnessData(3).size());
	}

	@Test
	public void theMockReaderWaitsUntilARowIsDue() throws IOException {
		// The rows are stamped 0:00 and 0:02. The first is expected at once, in under a second,
		// and the second only about two seconds after the start; the 1900 ms bound leaves 100 ms
		// of slack for the clock.
		MockDataReader reader = new MockDataReader(recording("0 0 80 4 120", "0 2 84 5 125"), null);
		long start = System.currentTimeMillis();
		assertEquals(1, reader.getAvailableFitnessData(1).size());
		assertTrue(System.currentTimeMillis() - start < 1000);

		assertEquals(1, reader.getAvailableFitnessData(1).size());
		assertTrue(System.currentTimeMillis() - start >= 1900);
	}

	@Test
	public void theLogShowsInTheEditTextItWasGiven() throws Exception {
		// LogWriter keeps a static instance. Clearing it by reflection lets this test's EditText
		// be the one bound by the first getInstance call, whatever earlier tests did.
		Field instance = LogWriter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		EditText view = new EditText(RuntimeEnvironment.getApplication());

		LogWriter.getInstance(view).addToLog("Starting driver.");
		// The later getInstance(null) call still writes to the first view, so the singleton keeps
		// the view it was created with. The main looper is idled before the view is read, which
		// allows the appends to be posted there, and each entry ends in '\n'.
		LogWriter.getInstance(null).addToLog("Sender started.");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Starting driver.\nSender started.\n", view.getText().toString());
	}

	@Test
	public void fitnessDataSurvivesAParcel() {
		Parcel parcel = Parcel.obtain();
		// The constructor order is heart rate, rpm, resistance, minutes and seconds, as the
		// getters show. setDataPosition(0) rewinds the parcel so that CREATOR reads from its
		// start.
		new FitnessData(131, 82, 6, 12, 30).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		FitnessData copy = FitnessData.CREATOR.createFromParcel(parcel);
		assertEquals(131, copy.getHeartRate());
		assertEquals(82, copy.getRPM());
		assertEquals(6, copy.getResistance());
		assertEquals(12, copy.getDurationMin());
		assertEquals(30, copy.getDurationSec());
	}
}
