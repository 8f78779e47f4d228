package com.ralrara.vrops.adapter.external;

import com.integrien.alive.common.adapter3.Logger;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The API client's PEM private key, read by RSAKeyGen, signs the subject token; the access token's
 * expiry is read back for the refresh.
 */
class JwtUtilsTest {

    private final JwtUtils jwtUtils = new JwtUtils(new Logger("test"));

    @Test
    void pemKeySignsTheSubjectToken() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";

        String[] jwt = jwtUtils.generatePurityRest2ClientApiSubjToken(pem, "user", "key", "client", "issuer").split("\\.");

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(keyPair.getPublic());
        signature.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
        assertTrue(signature.verify(Base64.getUrlDecoder().decode(jwt[2])));
    }

    @Test
    void malformedKeyIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> jwtUtils.generatePurityRest2ClientApiSubjToken(
                "-----BEGIN PRIVATE KEY-----\nTm90IGEga2V5\n-----END PRIVATE KEY-----", "user", "key", "client", "issuer"));
    }

    @Test
    void expirationIsReadFromAUrlSafePayload() {
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"exp\":1999999999,\"sub\":\"a?b>c\"}".getBytes(StandardCharsets.UTF_8));

        assertTrue(payload.contains("_"), payload);
        assertEquals(1999999999L, jwtUtils.getExpiration("e30." + payload + ".c2ln"));
    }
}
