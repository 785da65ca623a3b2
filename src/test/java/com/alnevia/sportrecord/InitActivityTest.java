package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alnevia.sportrecord.activity.InitActivity;
import com.alnevia.sportrecord.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitActivityTest extends AppTest {

	@Test
	public void withNothingSavedTheSplashGoesOnToLogin() throws Exception {
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent next = waitForStarted(init);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
