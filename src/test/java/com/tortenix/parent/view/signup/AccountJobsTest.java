/*
 * Drives the parent app's account flows end to end under Robolectric, tapping real views as a
 * parent would and checking the screens, toasts, dialogs and session that result. Every test gets
 * a fresh backend server in setUp and stops it in tearDown, and AppTestSupport signs up, logs in
 * and waits for network calls. The open helper keeps a single foreground activity in the shown
 * field, sending the previous one to the background before setting up the next. The next helper
 * reads the intent the last tap started and opens that screen, so each test chains screens in the
 * order a parent moves through them. The tap and dialog helpers also drain pending work, so
 * assertions see the state after each action.
 */
package com.tortenix.parent.view.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.account.ChangeInfoActivity;
import com.tortenix.parent.view.account.ChangePasswordActivity;
import com.tortenix.parent.view.account.ManageAlertsActivity;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parent.view.utils.subscription.StripeWebViewActivity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import account.AccountFragment;
import app.core.SessionManager;
import rating.RatingDialogFragment;
import standin.BackendStandIn;
import timber.log.Timber;

/** The account jobs, each from the launcher (or the screen reached from it), as a parent taps them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * These credentials are reused by signUp, logIn and the typed forms, so the server's account
     * and the values typed on screen always match.
     */
    private static final String EMAIL = "pat@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * A new server is created for each test, so accounts, payment flags, Stripe mode and recorded
     * reviews never carry over between tests.
     */
    private BackendStandIn server;
    /**
     * This holds the controller of the activity now in front. open replaces it, and tests use it
     * to drive the lifecycle directly with pause/resume or recreate.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a stopped or broken test still releases
        // the server.
        AppTestSupport.stopServer(server);
    }

    /** Opens an activity as the system would (the previous one goes to the background). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The old screen is paused and then stopped, the order the lifecycle requires. A finishing
        // activity is skipped because it is already leaving, for example LoginActivity after it
        // routes on.
        if (shown != null && !shown.get().isFinishing()) shown.pause().stop();
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is laid out and its views can be clicked.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown = controller;
        // Screens start requests from their lifecycle callbacks. Waiting here means the caller
        // sees the result, such as the welcome screen's routing of a stored session.
        AppTestSupport.awaitNetwork();
        return controller.get();
    }

    private LoggedOutActivity launch() {
        // Starts the app with ACTION_MAIN, the way the launcher does, so LoggedOutActivity runs
        // its normal entry path.
        return open(LoggedOutActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The screen the last tap started, opened. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the start it returns, so each start can be read only
        // once. If the last tap started nothing, the assertion fails and names the expected
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", intent);
        // Comparing class names makes a tap that started the wrong screen fail here, before the
        // test tries to use it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        // performClick runs the click listener at once. awaitNetwork then lets any request the
        // listener made finish, so its toast or new screen exists before the next assertion.
        a.findViewById(id).performClick();
        AppTestSupport.awaitNetwork();
    }

    private static String toast() {
        // This is the latest toast of the whole test. After a tap that shows no toast, it still
        // returns the text of an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static View dialog(FragmentActivity a, String tag) {
        // Showing a DialogFragment commits a fragment transaction on the main looper. Idling first
        // makes the fragment findable by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " not shown", dialog);
        // Returns the fragment's content view, so callers can find its buttons by id.
        return dialog.getView();
    }

    /** A parent who signed up earlier opens the app again (stored session). */
    private LoggedOutActivity launchLoggedIn(boolean paid) {
        // The account is created, optionally paid and logged in before launch. LoggedOutActivity
        // then finds a stored session and starts a new screen at once instead of waiting on its
        // buttons.
        AppTestSupport.signUp(server, EMAIL, PASSWORD);
        if (paid) server.markPaid(EMAIL);
        AppTestSupport.logIn(EMAIL, PASSWORD);
        return launch();
    }

    /** A paid parent on Main's Account tab (without Safer Text it is the third tab). */
    private MainActivity accountTab() {
        // A paid stored session routes from the launcher straight to MainActivity.
        MainActivity main = next(launchLoggedIn(true), MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation);
        ((ViewGroup) tabs.getChildAt(2)).getChildAt(0).performClick();
        // Switching tabs commits a fragment transaction, so the looper must run before the account
        // fragment is in place.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launchShowsTheWelcomeScreenThenRoutesAStoredSessionByPayment() {
        // With no stored session, the launcher stays on the welcome screen with its splash gone
        // and all three buttons visible.
        LoggedOutActivity welcome = launch();
        assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.loading_splash).getVisibility());
        assertTrue(welcome.findViewById(R.id.login).isShown() && welcome.findViewById(R.id.signup).isShown()
                && welcome.findViewById(R.id.learn_more).isShown());

        // A second launch in the same test, now with an unpaid stored session, goes to Payment and
        // shows the unpaid reason.
        PaymentActivity payment = next(launchLoggedIn(false), PaymentActivity.class);
        assertEquals(payment.getString(R.string.payment_error_unpaid),
                ((TextView) payment.findViewById(R.id.payment_reasoning)).getText().toString());

        // Only the server's flag changes here. The same stored session then routes to Main on the
        // next launch, so routing follows the server's current payment state.
        server.markPaid(EMAIL);
        next(launch(), MainActivity.class);
    }

    @Test
    public void offlineTheWelcomeScreenStillShowsItsButtons() {
        // The server is stopped before launch, so the welcome screen must still hide its splash
        // and show login and sign-up without any answer.
        server.stop();
        LoggedOutActivity welcome = launch();
        assertEquals(View.GONE, welcome.findViewById(R.id.loading_splash).getVisibility());
        assertTrue(welcome.findViewById(R.id.login).isShown() && welcome.findViewById(R.id.signup).isShown());
    }

    @Test
    public void logInChecksTheFormThenRoutesByPayment() {
        AppTestSupport.signUp(server, EMAIL, PASSWORD);
        LoggedOutActivity welcome = launch();
        tap(welcome, R.id.login);
        LoginActivity login = next(welcome, LoginActivity.class);

        // The checks run in order: the email format is checked first, then the empty password.
        // Both are local toasts, and only a well-formed form reaches the server.
        type(login, R.id.email_address, "not-an-address");
        tap(login, R.id.login);
        assertEquals(login.getString(R.string.invalid_email), toast());
        type(login, R.id.email_address, EMAIL);
        tap(login, R.id.login);
        assertEquals(login.getString(R.string.invalid_password), toast());
        // Planting a DebugTree makes Timber write to android.util.Log, which ShadowLog records.
        // Uprooting it right after this one failed call keeps later steps out of the captured
        // logs.
        Timber.plant(new Timber.DebugTree());
        type(login, R.id.password, "wrong");
        tap(login, R.id.login);
        Timber.uprootAll();
        // A rejected login shows the server's error text word for word as a toast.
        assertEquals("Invalid email or password", toast());
        // the failed call is logged without its query, which holds the password
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("POST /api/parents/login\n")));
        // After a failed login the form stays visible, so the parent can correct it and retry.
        assertTrue(login.findViewById(R.id.login_form).isShown());

        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login);
        next(login, PaymentActivity.class);
        // A successful login finishes LoginActivity as it routes on, which is why open does not
        // pause it.
        assertTrue(login.isFinishing());

        server.markPaid(EMAIL);
        // The welcome activity is still alive under Payment, so its login button can be tapped
        // again for the paid case.
        tap(welcome, R.id.login);
        LoginActivity again = next(welcome, LoginActivity.class);
        type(again, R.id.email_address, EMAIL);
        type(again, R.id.password, PASSWORD);
        tap(again, R.id.login);
        next(again, MainActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() {
        AppTestSupport.signUp(server, EMAIL, PASSWORD);
        LoggedOutActivity welcome = launch();
        tap(welcome, R.id.login);
        LoginActivity login = next(welcome, LoginActivity.class);
        tap(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        type(forgot, R.id.email_address, "nobody@example.com");
        tap(forgot, R.id.submit);
        // For an unknown address the server's error is shown as the toast, and no screen changes.
        assertEquals("No account uses this email", toast());
        type(forgot, R.id.email_address, EMAIL);
        tap(forgot, R.id.submit);
        assertEquals(forgot.getString(R.string.please_read_your_email_for_forgot_password), toast());
        // After the reset request succeeds, the form stays on screen instead of closing.
        assertTrue(forgot.findViewById(R.id.forgot_password_form).isShown());
    }

    @Test
    public void learnMoreLeadsToSignUp() {
        LoggedOutActivity welcome = launch();
        tap(welcome, R.id.learn_more);
        LearnMoreActivity learnMore = next(welcome, LearnMoreActivity.class);
        tap(learnMore, R.id.learn_more_signup3);
        next(learnMore, SignupStep1Activity.class);
    }

    /** Step 1 and step 2 with Stripe: the parent is created and logged in, and the Stripe page opens. */
    @Test
    public void signUpCreatesTheParentAndOpensThePurchase() {
        // Puts the server in Stripe mode, so payment goes through the web page instead of Play
        // billing.
        server.setUseStripe(true);
        LoggedOutActivity welcome = launch();
        tap(welcome, R.id.signup);
        SignupStep1Activity step1 = next(welcome, SignupStep1Activity.class);
        TextView renew = step1.findViewById(R.id.auto_renew_text);
        // The default plan text shows the quarterly price. Ticking the save checkbox switches it
        // to the yearly price, and that choice flows into the plan identifier checked later.
        assertEquals("Auto-renews at $49.99 per quarter", renew.getText().toString());
        tap(step1, R.id.purchase_save_checkbox);
        assertEquals("Auto-renews at $139.99 per year", renew.getText().toString());

        type(step1, R.id.email_address, EMAIL);
        type(step1, R.id.password, PASSWORD);
        tap(step1, R.id.signup);
        // Sign-up is refused with a toast until the terms are accepted.
        assertEquals(step1.getString(R.string.must_accept_terms), toast());
        tap(step1, R.id.terms_conditions);
        tap(step1, R.id.signup);
        SignupStep2Activity step2 = next(step1, SignupStep2Activity.class);

        type(step2, R.id.first_name, "Pat");
        type(step2, R.id.last_name, "Parent");
        tap(step2, R.id.signup);
        // Submitting step 2 creates the parent and logs in, so the session user has the typed
        // email and is not yet paid.
        assertEquals(EMAIL, SessionManager.getInstance().getCurrentUser().email);
        assertFalse(SessionManager.getInstance().getCurrentUser().isPaid());
        // Stripe is started for a result, so the app learns when the page closes. Its URL carries
        // the yearly plan picked in step 1.
        ShadowActivity.IntentForResult stripe = shadowOf(step2).getNextStartedActivityForResult();
        assertEquals(StripeWebViewActivity.class.getName(), stripe.intent.getComponent().getClassName());
        assertTrue(stripe.intent.getStringExtra("EXTRA_URL").contains("plan_identifier=android-13999-year-7-day-trial"));
    }

    @Test
    public void signUpWithARegisteredEmailOffersTheLogin() {
        // The email is already registered, but step 1 still moves on. The conflict only appears
        // when step 2 submits the create call.
        AppTestSupport.signUp(server, EMAIL, PASSWORD);
        server.setUseStripe(true);
        LoggedOutActivity welcome = launch();
        tap(welcome, R.id.signup);
        SignupStep1Activity step1 = next(welcome, SignupStep1Activity.class);
        assertTrue(step1.findViewById(R.id.signup_form_step_1).isShown());
        type(step1, R.id.email_address, EMAIL);
        type(step1, R.id.password, "typed");
        tap(step1, R.id.terms_conditions);
        tap(step1, R.id.signup);
        SignupStep2Activity step2 = next(step1, SignupStep2Activity.class);
        type(step2, R.id.first_name, "Pat");
        type(step2, R.id.last_name, "Parent");
        tap(step2, R.id.signup);

        // button1 is No: the dialog closes and the step 2 form stays on screen for another try.
        dialog(step2, "are_you_sure").findViewById(app.common.R.id.button1).performClick(); // No
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step2.findViewById(R.id.signup_form).isShown());
        tap(step2, R.id.signup);
        // button2 is Yes: LoginActivity opens with both the email and the password typed during
        // sign-up already filled in.
        dialog(step2, "are_you_sure").findViewById(app.common.R.id.button2).performClick(); // Yes
        LoginActivity login = next(step2, LoginActivity.class);
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.email_address)).getText().toString());
        assertEquals("typed", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    /** Stripe: the page opens on the stand-in and leaves the parent unpaid; only the stand-in's own setter pays. */
    @Test
    public void paymentOpensTheStripePageAndOnlyAPaidParentGoesOn() {
        server.setUseStripe(true);
        PaymentActivity payment = next(launchLoggedIn(false), PaymentActivity.class);
        tap(payment, R.id.purchase);
        ShadowActivity.IntentForResult stripe = shadowOf(payment).getNextStartedActivityForResult();
        // A start for a result is also listed among plain starts. Consuming it here means the
        // later assertNull only sees starts made after the cancel.
        shadowOf(payment).getNextStartedActivity(); // the same start, as listed among all starts
        String url = stripe.intent.getStringExtra("EXTRA_URL");
        // The page URL is built from the server base URL, the session user's id and a login_email
        // parameter.
        assertTrue(url, url.startsWith(server.baseUrl() + "users/" + SessionManager.getInstance().getCurrentUser().getId()
                + "/subscriptions/new?login_email="));
        // A cancelled result leaves Payment open and starts no other screen.
        shadowOf(payment).receiveResult(stripe.intent, Activity.RESULT_CANCELED, null);
        assertFalse(payment.isFinishing());
        assertNull(shadowOf(payment).getNextStartedActivity());

        server.markPaid(EMAIL);
        // Pausing and resuming the Payment controller makes it check payment again. With the
        // server now showing the parent as paid, it routes to Main.
        shown.pause().resume();
        AppTestSupport.awaitNetwork();
        next(payment, MainActivity.class);
    }

    /**
     * Play: the billing client finds no Play Store and answers unavailable; sign-up keeps its progress (its
     * plans never load) and says Play services are needed, and the parent stays on Payment.
     */
    @Test
    public void paymentThroughPlayAnswersUnavailable() {
        // Without setUseStripe(true), sign-up goes through Play billing, which Robolectric cannot
        // reach.
        LoggedOutActivity welcome = launch();
        tap(welcome, R.id.signup);
        SignupStep1Activity step1 = next(welcome, SignupStep1Activity.class);
        // Because the plans never load, the step 1 form stays hidden and an alert explains that
        // Play services are needed.
        assertFalse(step1.findViewById(R.id.signup_form_step_1).isShown());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("won't run without Google Play services"));

        PaymentActivity payment = next(launchLoggedIn(false), PaymentActivity.class);
        // Payment shows a billing-unavailable toast but still shows its cost. Its purchase button
        // then neither finishes the screen nor starts anything.
        assertTrue(toast(), toast().startsWith("Google Play billing is unavailable"));
        assertTrue(payment.findViewById(R.id.cost_information).isShown());
        tap(payment, R.id.purchase);
        assertFalse(payment.isFinishing());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void accountTabOpensTheAccountScreensAndLogsOut() {
        MainActivity main = accountTab();
        // The third tab hosts AccountFragment in the main fragment container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AccountFragment);

        // Each account entry starts its own screen. The started intent is consumed right away, so
        // the next check only sees the next entry's start.
        tap(main, R.id.account_change_info);
        assertEquals(ChangeInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.account_change_password);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.account_manage_alerts);
        assertEquals(ManageAlertsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.account_log_out);
        // Log out returns to the welcome screen and clears the stored session.
        next(main, LoggedOutActivity.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void changeInfoNeedsThePasswordAndSavesNamesAndTimezone() {
        MainActivity main = accountTab();
        tap(main, R.id.account_change_info);
        ChangeInfoActivity info = next(main, ChangeInfoActivity.class);
        // The form is prefilled from the current user, so the email shows before any edit.
        assertEquals(EMAIL, ((EditText) info.findViewById(R.id.email_address)).getText().toString());
        tap(info, R.id.timezone);
        // The timezone picker is a DialogFragment tagged timezone_picker that wraps an AlertDialog
        // list. The item is clicked by its index in TimezoneHelper's id list, so the list's order
        // must match getTimezoneIds.
        AlertDialog picker = (AlertDialog) ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("timezone_picker")).getDialog();
        int berlin = new app.core.TimezoneHelper().getTimezoneIds().indexOf("Europe/Berlin");
        picker.getListView().performItemClick(null, berlin, berlin);
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the GMT offset in brackets, then the zone id.
        assertEquals("(GMT+01:00) Europe/Berlin", ((EditText) info.findViewById(R.id.timezone)).getText().toString());
        // the picked timezone outlives a rotation, which reloads the user
        info = (ChangeInfoActivity) shown.recreate().get();
        AppTestSupport.awaitNetwork();
        assertEquals("(GMT+01:00) Europe/Berlin", ((EditText) info.findViewById(R.id.timezone)).getText().toString());
        type(info, R.id.first_name, "Robin");

        tap(info, R.id.submit);
        // With an empty password, the form is refused locally before any request is sent.
        assertEquals(info.getString(R.string.invalid_password), toast());
        type(info, R.id.password, "wrong");
        tap(info, R.id.submit);
        // A wrong password reaches the server, and its error is shown as the toast.
        assertEquals("Current password is incorrect", toast());
        type(info, R.id.password, PASSWORD);
        tap(info, R.id.submit);
        assertEquals(info.getString(R.string.changes_saved_succesfully), toast());
        // Once saved, the screen finishes and the session user holds the new first name and the
        // zone id rather than its display text.
        assertTrue(info.isFinishing());
        assertEquals("Robin", SessionManager.getInstance().getCurrentUser().firstName);
        assertEquals("Europe/Berlin", SessionManager.getInstance().getCurrentUser().timezone);
    }

    @Test
    public void changePasswordChecksTheCurrentOne() {
        MainActivity main = accountTab();
        tap(main, R.id.account_change_password);
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        type(change, R.id.current_password, "wrong");
        type(change, R.id.new_password, "newsecret");
        type(change, R.id.new_password_repeat, "other");
        tap(change, R.id.submit);
        // A repeat that does not match is caught locally, so the server never checks the wrong
        // current password on this tap.
        assertEquals(change.getString(R.string.invalid_new_password_repeat), toast());
        type(change, R.id.new_password_repeat, "newsecret");
        tap(change, R.id.submit);
        assertEquals("Current password is incorrect", toast());
        type(change, R.id.current_password, PASSWORD);
        tap(change, R.id.submit);
        assertEquals(change.getString(R.string.changes_saved_succesfully), toast());
        assertTrue(change.isFinishing());
        // Logging in with the new password at the end exercises it against the server.
        AppTestSupport.logIn(EMAIL, "newsecret");
    }

    @Test
    public void manageAlertsLoadsAndSavesTheChannel() {
        MainActivity main = accountTab();
        tap(main, R.id.account_manage_alerts);
        ManageAlertsActivity alerts = next(main, ManageAlertsActivity.class);
        // The saved channel starts as both, so this radio button is the one checked on load.
        assertTrue(((RadioButton) alerts.findViewById(R.id.notifications_both)).isChecked());
        tap(alerts, R.id.push_notifications);
        tap(alerts, R.id.submit);
        // Choosing push only brings up a dialog tagged information_about_push. Pressing its
        // button1 is what lets the save go through and the screen finish.
        dialog(alerts, "information_about_push").findViewById(app.common.R.id.button1).performClick();
        assertEquals(alerts.getString(R.string.changes_saved_succesfully), toast());
        assertTrue(alerts.isFinishing());

        tap(main, R.id.account_manage_alerts);
        ManageAlertsActivity again = next(main, ManageAlertsActivity.class);
        // Reopening the screen loads the channel from the server, which now has push selected.
        assertTrue(((RadioButton) again.findViewById(R.id.push_notifications)).isChecked());
    }

    @Test
    public void ratingDialogSendsTheRatingAndFeedback() {
        PaymentActivity payment = next(launchLoggedIn(false), PaymentActivity.class);
        // The rating dialog is posted with a delay of RATING_DELAY_MS. idleFor moves the paused
        // main looper's clock forward by that much, so the dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RatingDialogFragment.RATING_DELAY_MS));
        View rating = dialog(payment, "rating_dialog");
        ((RatingBar) rating.findViewById(R.id.rating_stars)).setRating(4);
        ((EditText) rating.findViewById(R.id.rating_feedback)).setText("Clear and simple");
        rating.findViewById(R.id.rating_send).performClick();
        AppTestSupport.awaitNetwork();

        // The server keeps reviews in the order they arrive, so the first one is the review just
        // sent, with its rating as an integer.
        Map<String, Object> review = server.productReviews().get(0);
        assertEquals(4, review.get("rating"));
        assertEquals("Clear and simple", review.get("feedback"));
    }
}
