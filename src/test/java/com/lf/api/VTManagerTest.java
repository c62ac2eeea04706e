package com.lf.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lf.api.models.WorkoutPreset;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VTManagerTest {

	@Test
	public void defaultWorkoutsComeFromTheShippedLibrary() throws Exception {
		Licence.grant();
		Context context = RuntimeEnvironment.getApplication();
		List<WorkoutPreset> presets = VTManager.getInstance().getDefaultWorkouts(context);
		assertEquals(3, presets.size());
		assertEquals("Manual 20 Minutes", presets.get(0).getWorkoutName());
	}
}
