/*
 * Checks CheckUtils' phone and bank card validators on fixed inputs, and that SignUtils.sign gives
 * a signature a standard SHA1withRSA verifier accepts with the matching public key.
 */
package com.cyberia.guard;

import android.util.Base64;

import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.SignUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input checks and the order signature the jobs rest on. */
public class UtilsTest extends ShopAppBase {

    @Test
    public void phoneAndBankCardChecks() {
        // Accepted numbers here are eleven digits starting 13 or 19; a 12 prefix, ten or twelve
        // digits, or a letter are refused.
        assertTrue(CheckUtils.isPhoneNumberValid("13800138000"));
        assertTrue(CheckUtils.isPhoneNumberValid("19912345678"));
        assertFalse(CheckUtils.isPhoneNumberValid("12800138000"));
        assertFalse(CheckUtils.isPhoneNumberValid("1380013800"));
        assertFalse(CheckUtils.isPhoneNumberValid("138001380001"));
        assertFalse(CheckUtils.isPhoneNumberValid("1380013800a"));

        assertTrue(CheckUtils.checkBankCard("6212262201023557228"));
        assertTrue(CheckUtils.checkBankCard("4111111111111111"));
        // Differs from the accepted card only in its last digit; fourteen digits and spaced groups
        // are refused too.
        assertFalse(CheckUtils.checkBankCard("6212262201023557227"));
        assertFalse(CheckUtils.checkBankCard("41111111111111"));
        assertFalse(CheckUtils.checkBankCard("4111 1111 1111 1111"));
    }

    @Test
    public void signatureVerifiesWithThePublicKey() throws Exception {
        // A fresh key pair each run; sign takes the Base64 of the encoded private key, and the
        // verifier checks the UTF-8 bytes, so the non-ASCII subject must be signed as UTF-8.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String content = "partner=\"2088\"&subject=\"手机\"&total_fee=\"100.00\"";
        String sign = SignUtils.sign(content, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT));

        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(pair.getPublic());
        verify.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
    }
}
