/*
 * Checks AuthUtl's two digests: the plain one against the SHA-1 hex of "abc", and the salted one
 * against SHA-1 of the digest's hex text followed by the salt.
 */
package com.cmcc.healthcare.android.independence.app.http;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

/** The password digests that sign-in sends. */
public class AuthUtlTest {

    @Test
    public void passwordIsHexSha1OfUtf8() throws Exception {
        assertEquals("a9d6c8324dd7c13bf798e82164c14c0bfe27f39f", AuthUtl.calculateUserPassword("sha", "abc"));
    }

    @Test
    public void saltedPasswordIsSha1OfDigestAndSalt() throws Exception {
        String pwd = AuthUtl.calculateUserPassword("sha", "密码123");
        byte[] expected = MessageDigest.getInstance("SHA-1").digest((pwd + "Xy7salt").getBytes(StandardCharsets.UTF_8));
        // %040x keeps the leading zeros that BigInteger drops, giving exactly 40 lowercase hex
        // digits.
        assertEquals(String.format("%040x", new BigInteger(1, expected)),
                AuthUtl.calculateUserPasswordWithSalt("sha", pwd, "Xy7salt"));
    }
}
