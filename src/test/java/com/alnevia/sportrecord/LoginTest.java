package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;

import com.alnevia.sportrecord.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void theButtonLogsInAndSavesWhatTheLoginReturns() throws Exception {
		String phone = register("小王", "1", "");
		logIn(phone);
		SharedPreferencesHelper saved = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "SportRecord");
		assertEquals(phone, saved.getValue("userid"));
		assertEquals("pw" + phone, saved.getValue("password"));
		assertEquals("1", saved.getValue("kindid"));
	}
}
