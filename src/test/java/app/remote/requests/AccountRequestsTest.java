/*
 * Runs the app's account requests end to end against a local BackendStandIn: sign-up, a repeated
 * sign-up, a failed login and a password change. Each test gets a fresh server and fresh app
 * singletons before it runs, and both are stopped after it. Every request is fired first;
 * awaitNetwork then runs the calls and delivers their callbacks before the Outcome fields and
 * SessionManager are checked.
 */
package app.remote.requests;

import static com.tortenix.parent.AppTestSupport.awaitNetwork;
import static com.tortenix.parent.AppTestSupport.logIn;
import static com.tortenix.parent.AppTestSupport.signUp;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.tortenix.common.data.model.User;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.AppTestSupport.Outcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.SessionManager;
import standin.BackendStandIn;

/** Account requests against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    private BackendStandIn server;

    @Before
    public void startServer() {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void signUpLogsInUnpaidUntilThePaidUserIsFetched() {
        Outcome<User> signUp = new Outcome<>();
        // SignupStep2Activity hands over (email, password, first name, last name).
        new UserCreator("kim@example.com", "secret1", "Kim", "Lee", signUp).submit();
        awaitNetwork();
        // The error message doubles as the assertion message, so a failed sign-up reports the
        // server's reason.
        assertTrue(signUp.error, signUp.succeeded);
        User user = SessionManager.getInstance().getCurrentUser();
        assertEquals("Kim", user.firstName);
        assertFalse(user.isPaid());

        // Paid state changes on the server only; the session keeps the unpaid user until the
        // current user is fetched again.
        server.markPaid("kim@example.com");
        Outcome<User> refresh = new Outcome<>();
        new GetCurrentUserRequest(refresh).getCurrentUser();
        awaitNetwork();
        assertTrue(refresh.error, refresh.succeeded);
        assertTrue(SessionManager.getInstance().getCurrentUser().isPaid());
    }

    @Test
    public void signUpWithAUsedEmailSaysItAlreadyExists() {
        // This sign-up goes over plain HTTP and leaves the app logged out, so only the second
        // attempt goes through UserCreator.
        signUp(server, "kim@example.com", "secret1");
        Outcome<User> again = new Outcome<>();
        // The email differs only in letter case, and the server still reports it as taken.
        new UserCreator("Kim@Example.com", "other12", "Kim", "Lee", again).submit();
        awaitNetwork();
        assertThat(again.error, containsString("email already exists"));
        // A failed sign-up must not leave a session behind.
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordReachesTheLoginFailureWithTheServersMessage() {
        signUp(server, "kim@example.com", "secret1");
        Outcome<User> login = new Outcome<>();
        new LoginRequest("kim@example.com", "wrong", login).login();
        awaitNetwork();
        assertFalse(login.succeeded);
        // The server's message reaches the callback unchanged.
        assertEquals("Invalid email or password", login.error);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        AppTestSupport.paidParentLoggedIn(server, "kim@example.com", "secret1");
        Outcome<User> wrong = new Outcome<>();
        new ChangePasswordRequest("guess", "secret2", wrong).changePassword();
        awaitNetwork();
        // The rejected change leaves the old password in place, so the second change still
        // authenticates with the original one.
        assertEquals("Current password is incorrect", wrong.error);

        Outcome<User> right = new Outcome<>();
        new ChangePasswordRequest("secret1", "secret2", right).changePassword();
        awaitNetwork();
        assertTrue(right.error, right.succeeded);
        // logIn fails the test when the login fails, so getting a user back proves the new
        // password is accepted.
        assertEquals("kim@example.com", logIn("kim@example.com", "secret2").email);
    }
}
