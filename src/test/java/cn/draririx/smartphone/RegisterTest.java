/*
 * Registers the extension through the bridge, in both comma and JSON form, and checks the replies
 * to double registration, unregistration and bad input. A registrar refusal reaches the page as an
 * error event.
 */
package cn.draririx.smartphone;

import static org.junit.Assert.assertEquals;

import cn.draririx.sip.CallService;

import org.junit.Test;

/// JOBS 4: registering the extension through the page's bridge
public class RegisterTest extends AppTest {

    @Test
    public void registersInCommaAndJsonFormAndUnregisters() {
        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", page.registerCall("test.local,101,pw"));
        expect("onCallRegState({\"code\":\"success\"");
        // A second registration while already registered is refused with a message, not sent
        // again.
        assertEquals("{\"code\":\"1\",\"msg\":\"已注册\"}", page.registerCall("test.local,101,pw"));
        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", page.unregisterCall());
        assertEquals("{\"code\":\"1\",\"msg\":\"分机未注册\"}", page.unregisterCall());

        // JSON form with domain, extension and password. The identity URI is built from the
        // extension and domain.
        page.registerCall("{\"domain\":\"test.local\",\"extension\":\"102\",\"password\":\"pw\"}");
        expect("onCallRegState({\"code\":\"success\"");
        assertEquals("sip:102@test.local", CallService.accCfg.getIdUri());
    }

    @Test
    public void badConfigsAreAnsweredAndARefusedRegistrationIsAnError() {
        assertEquals("{\"code\":\"1\",\"msg\":\"参数不能为空\"}", page.registerCall(""));
        assertEquals("{\"code\":\"1\",\"msg\":\"参数格式不正确\"}", page.registerCall("abc"));
        // An empty extension is accepted by the bridge, but the registrar then refuses it and the
        // page gets an error naming Unauthorized.
        page.registerCall("test.local,,pw");
        expect("onCallRegState({\"code\":\"error\"", "Unauthorized");
    }
}
