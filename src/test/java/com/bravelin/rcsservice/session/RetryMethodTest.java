package com.bravelin.rcsservice.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpRetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.registration.RegistrationTest;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.RcsHost;
import stubs.modem.StandInModem;

/** What a failed chat or file transfer does next, as the operator's retry methods say. */
@RunWith(RobolectricTestRunner.class)
public class RetryMethodTest {
    /**
     * Built with each test instance, so every test gets its own modem, which tearDown closes
     * before resetting the host.
     */
    private final StandInModem mModem = StandInModem.install();

    @Before
    public void setUp() {
        RcsHost.reset();
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    @Test
    public void failuresMapToTheirRetryMethodAndUnlistedOnesToNone() {
        Application app = RuntimeEnvironment.getApplication();
        new RcsHost(app).start();
        IOperatorManager operator = IOperatorManager.getInstance(app, 0);

        assertEquals(RetryMethod.FALLBACK_REQUIRED,
                operator.getChatRetryMethod(SipResponseCode.AIMS_RSC_STATUS_486));
        assertEquals(RetryMethod.CHECK_FURTHER_CONDITION,
                operator.getChatRetryMethod(SipResponseCode.AIMS_RSC_STATUS_403));
        // 302 is the failure this test uses for one that maps to no retry method, and the value it
        // expects is UNDEFINED.
        assertEquals(RetryMethod.UNDEFINED,
                operator.getChatRetryMethod(SipResponseCode.AIMS_RSC_STATUS_302));
        assertEquals(RetryMethod.DISPLAY_ERROR,
                operator.getFtRetryMethod(SipResponseCode.AIMS_RSC_STATUS_415));
        assertEquals(MsrpRetryMethod.RESEND_INVITE,
                operator.getMsrpChatRetryMethod(MsrpErrorCode.MSRP_ERROR_481));
        assertEquals(MsrpRetryMethod.AUTO_RESUME,
                operator.getMsrpFtRetryMethod(MsrpErrorCode.MSRP_ERROR_408));
    }
}
