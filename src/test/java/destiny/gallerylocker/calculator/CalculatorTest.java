/*
 * Drives the calculator that fronts the vault, by pressing its keys in Robolectric and reading the
 * display, toasts, started intents and shared preferences. The helpers turn a string into key
 * presses, find the point key by its text, read the display and report which activity was started.
 * Tests cover first-run setup of the password, the security question and the vault folders,
 * arithmetic, click feedback, opening the vault with the password or the app lock with it
 * reversed, the shake requirement, and resetting a forgotten password. returningUser writes
 * isFirstTime false and mpass 2580 before setup, so the calculator skips first-run setup.
 */
package destiny.gallerylocker.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.ListApplicationActivity;
import destiny.gallerylocker.material.PaperButton;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A user who has set the password 2580 before. */
	private CalculatorActivity returningUser() {
		prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "2580").commit();
		return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
	}

	/**
	 * Each character's position in OPS picks the key at the same index in OP_KEYS, so both must
	 * stay in the same order: 'x' is index 2, the multiply key.
	 */
	private static final String OPS = "+-x/=<C";
	private static final int[] OP_KEYS = { R.id.plus_btn, R.id.minus_btn, R.id.multiply_btn, R.id.divide_btn,
			R.id.equal_btn, R.id.del_btn, R.id.reset_btn };
	/**
	 * Indexed by digit value, so k - '0' picks the key: '7' gives char7.
	 */
	private static final int[] DIGIT_KEYS = { R.id.char0, R.id.char1, R.id.char2, R.id.char3, R.id.char4,
			R.id.char5, R.id.char6, R.id.char7, R.id.char8, R.id.char9 };

	/** Presses the keys: digits, . + - x / =, < (delete) and C (reset). */
	private static void type(Activity a, String keys) {
		for (char k : keys.toCharArray()) {
			// The point key is found by its "." text; any character that is neither a digit nor in
			// OPS gives index -1 and fails.
			View key = k == '.' ? pointKey(a)
					: a.findViewById(Character.isDigit(k) ? DIGIT_KEYS[k - '0'] : OP_KEYS[OPS.indexOf(k)]);
			// performClick returns true only when a click listener ran, so a key with no handler
			// fails with its character named.
			assertTrue("key " + k, key.performClick());
		}
	}

	private static View pointKey(Activity a) {
		ArrayList<View> found = new ArrayList<View>();
		// Only a PaperButton counts, because other views, such as the display, may also contain
		// ".".
		a.getWindow().getDecorView().findViewsWithText(found, ".", View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof PaperButton)
				return v;
		throw new AssertionError("no point key");
	}

	private static String shown(Activity a) {
		return ((EditText) a.findViewById(R.id.ans_edittext)).getText().toString();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// One second of looper time lets delayed work posted by the click run before the test
		// looks at toasts or views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Null means nothing was started since the last call, because each call takes the next
		// intent from the queue.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunSetsPasswordQuestionAndVaultFolders() {
		CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		// On first run the calculator asks StartSetPasswordActivity for a result before anything
		// else.
		ShadowActivity.IntentForResult request = shadowOf(calc).getNextStartedActivityForResult();
		assertEquals(StartSetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

		StartSetPasswordActivity start = Robolectric.buildActivity(StartSetPasswordActivity.class, request.intent)
				.setup().get();
		// Each missing or wrong field gives its own toast; the question step stays hidden until
		// both passwords match.
		click(start, R.id.create_btn);
		assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
		fill(start, R.id.new_pwd, "2580");
		click(start, R.id.create_btn);
		assertEquals("Please reEnter Password", ShadowToast.getTextOfLatestToast());
		fill(start, R.id.repeat_pwd, "2581");
		click(start, R.id.create_btn);
		assertEquals("Please reEnter Correct Password", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, start.findViewById(R.id.llOp2).getVisibility());
		fill(start, R.id.repeat_pwd, "2580");
		click(start, R.id.create_btn);
		assertEquals(View.GONE, start.findViewById(R.id.llOp1).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.llOp2).getVisibility());

		// A blank question of only spaces is refused just like an empty one.
		fill(start, R.id.et_que, "  ");
		click(start, R.id.save_btn);
		assertEquals("Please Enter Question", ShadowToast.getTextOfLatestToast());
		fill(start, R.id.et_que, "First pet?");
		click(start, R.id.save_btn);
		assertEquals("Please Enter Answer", ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
		fill(start, R.id.et_ans, "Rex");
		click(start, R.id.save_btn);
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		assertEquals("2580", prefs.getString("mpass", null));
		assertEquals("First pet?", prefs.getString("seq_question", null));
		assertEquals("Rex", prefs.getString("seq_answer", null));

		// Forwarding the setup result shows the hint toast and dialog, then the vault folders and
		// isFirstTime are checked.
		shadowOf(calc).receiveResult(request.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
		assertEquals("Enter or Calculate password to open Locker", ShadowToast.getTextOfLatestToast());
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals(View.GONE, hint.findViewById(R.id.toggleButton1).getVisibility());
		hint.findViewById(R.id.button1).performClick();
		assertFalse(hint.isShowing());
		for (String folder : new String[] { "Pictures", "Videos", "Files" })
			assertTrue(folder, new File(calc.getFilesDir(), "locker1762/" + folder).isDirectory());
		assertFalse(prefs.getBoolean("isFirstTime", true));
		// the new password works at once, reversed too
		type(calc, "0852");
		assertEquals(ListApplicationActivity.class.getName(), started(calc));
	}

	@Test
	public void leavingFirstRunWithoutPasswordClosesCalculator() {
		CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(calc).getNextStartedActivityForResult();
		shadowOf(calc).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("You have to set password to start Application", ShadowToast.getTextOfLatestToast());
		assertTrue(calc.isFinishing());
		assertTrue(prefs.getBoolean("isFirstTime", true));
	}

	@Test
	public void arithmeticAsTyped() {
		CalculatorActivity calc = returningUser();
		assertEquals("0", shown(calc));
		// Keys are taken left to right with no precedence, as "2+3x4=" gives (2+3)x4 = 20; '<'
		// drops the last digit, so "12+3<=" ends at 12, and C resets the display to 0.
		String[][] cases = { { "12+3=", "15" }, { "9-4=", "5" }, { "3x4=", "12" }, { "8/2=", "4" },
				{ "1.5+1=", "2.5" }, { "2+3x4=", "20" }, { "123<", "12" }, { "123<+3=", "15" },
				{ "12+3<=", "12" }, { "45C", "0" } };
		for (String[] c : cases) {
			type(calc, c[0]);
			assertEquals(c[0], c[1], shown(calc));
			// C after each case clears state so cases do not carry into each other.
			type(calc, "C");
		}
		type(calc, "7+");
		// An operator shows the pending number and sign in tvTempText without toast or navigation.
		assertEquals("7 +", ((TextView) calc.findViewById(R.id.tvTempText)).getText().toString());
		assertNull(ShadowToast.getLatestToast());
		assertNull(started(calc));
		// dividing by zero keeps the number and says why, in both division branches
		type(calc, "C8/0=");
		assertEquals("8", shown(calc));
		type(calc, "C1/0=");
		assertEquals("1", shown(calc));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("cant divide by zero", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickFeedbackFollowsSettings() {
		CalculatorActivity calc = returningUser();
		type(calc, "1");
		// By default a key plays the click sound and does not vibrate; with sound off and
		// vibration on, a fresh calculator vibrates for 50 ms instead.
		assertTrue(shadowOf(calc.soundPool).wasResourcePlayed(R.raw.click));
		assertFalse(shadowOf(calc.vibrator).isVibrating());

		prefs.edit().putBoolean("sound_flag", false).putBoolean("vib_flag", true).commit();
		calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		type(calc, "1");
		assertFalse(shadowOf(calc.soundPool).wasResourcePlayed(R.raw.click));
		assertEquals(50L, shadowOf(calc.vibrator).getMilliseconds());
	}

	@Test
	public void passwordOpensVaultAndReversedOpensAppLock() {
		CalculatorActivity calc = returningUser();
		// Nothing opens until the whole password is typed; the fourth digit alone completes 2580.
		type(calc, "258");
		assertNull(started(calc));
		type(calc, "0");
		assertEquals(MainActivity.class.getName(), started(calc));
		assertTrue(calc.isFinishing());

		calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		// 0852 is 2580 reversed and opens the app-lock list instead of the vault.
		type(calc, "0852");
		assertEquals(ListApplicationActivity.class.getName(), started(calc));
	}

	@Test
	public void shakeUnlockWaitsForShake() {
		// mustShake is set before the calculator is built, so it takes effect when the screen is
		// set up.
		prefs.edit().putBoolean("mustShake", true).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		CalculatorActivity calc = returningUser();
		// With mustShake on, the right password alone opens nothing and keeps the calculator open.
		type(calc, "2580");
		assertNull(started(calc));
		assertFalse(calc.isFinishing());

		// A reading at rest is followed by a jolt each way along x.
		float[][] jolts = { { 0, 0, 9.8f }, { 15, 0, 9.8f }, { -15, 0, 9.8f } };
		for (float[] values : jolts)
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
		assertNull("two jolts are not a shake", started(calc));
		// A third jolt completes the shake, opening the vault and finishing the calculator.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 15, 0, 9.8f }).build());
		assertEquals(MainActivity.class.getName(), started(calc));
		assertTrue(calc.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetThroughQuestion() {
		prefs.edit().putString("seq_question", "First pet?").putString("seq_answer", "Rex").commit();
		CalculatorActivity calc = returningUser();
		// Typing this sequence followed by = starts ResetActivity.
		type(calc, "11223344=");
		Intent resetIntent = shadowOf(calc).getNextStartedActivity();
		assertEquals(ResetActivity.class.getName(), resetIntent.getComponent().getClassName());

		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, resetIntent).setup().get();
		assertEquals("First pet?", ((TextView) reset.findViewById(R.id.tv_que)).getText().toString());
		// Saving checks the answer before the new-password fields appear: empty and wrong answers
		// are refused.
		click(reset, R.id.save_btn);
		assertEquals("Please Enter Answer First", ShadowToast.getTextOfLatestToast());
		fill(reset, R.id.et_ans, "Max");
		click(reset, R.id.save_btn);
		assertEquals("Incorrect Answer!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, reset.findViewById(R.id.llNewPwd).getVisibility());
		// "rex" is accepted for the stored "Rex", so the answer check ignores case.
		fill(reset, R.id.et_ans, "rex");
		click(reset, R.id.save_btn);
		assertEquals(View.VISIBLE, reset.findViewById(R.id.llNewPwd).getVisibility());
		fill(reset, R.id.new_pwd, "1111");
		fill(reset, R.id.repeat_pwd, "1112");
		// Mismatched new passwords leave mpass unchanged.
		click(reset, R.id.save_btn);
		assertEquals("Both passwords did not match.", ShadowToast.getTextOfLatestToast());
		assertEquals("2580", prefs.getString("mpass", null));
		fill(reset, R.id.repeat_pwd, "1111");
		click(reset, R.id.save_btn);
		assertEquals("Password has been reset.", ShadowToast.getTextOfLatestToast());
		// A successful reset sends the user to the home screen and closes itself.
		assertTrue(shadowOf(reset).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(reset.isFinishing());

		calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		type(calc, "2580");
		assertNull(started(calc));
		// The old password no longer opens anything; C clears it, then the new 1111 opens the
		// vault.
		type(calc, "C1111");
		assertEquals(MainActivity.class.getName(), started(calc));
	}
}
