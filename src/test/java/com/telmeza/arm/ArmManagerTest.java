/*
 * Checks what ArmManager tells its listener when it cannot reach the store app, and when the
 * store's service refuses. Each test reads the listener's record in results.
 */
package com.telmeza.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArmManagerTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ArmManager arm = new ArmManager(app);
	final List<Integer> results = new ArrayList<Integer>();

	{
		// Adds nNetState each time the listener fires, so results shows both the reasons and how
		// many times it fired.
		arm.setArmListener(() -> results.add(arm.nNetState));
	}

	@Test
	public void reportsMissingStoreApp() {
		// With no store package installed, the call returns false and reports SERVICE_NOT_EXIST.
		assertFalse(arm.ARM_Plugin_ExecuteARM("app"));
		assertEquals(List.of(ArmListener.SERVICE_NOT_EXIST), results);
	}

	@Test
	public void storeServiceRefuses() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.telmeza.arm";
		shadowOf(app.getPackageManager()).installPackage(store);
		arm.ARM_Plugin_ExecuteARM("app");
		// SERVICE_FAIL is only expected after idling the main looper, so that answer arrives on it
		// and not during the call itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(ArmListener.SERVICE_FAIL), results);
	}
}
