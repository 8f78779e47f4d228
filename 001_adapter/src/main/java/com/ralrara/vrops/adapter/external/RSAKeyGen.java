package com.ralrara.vrops.adapter.external;

import com.integrien.alive.common.adapter3.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Turns the PEM private key of an API client into an RSA PrivateKey for signing JWTs.
 */
public class RSAKeyGen {

   private final Logger logger;

   public RSAKeyGen(Logger logger) {
      this.logger = logger;
   }

   /**
    * Strips the "-----BEGIN/END ... PRIVATE KEY-----" lines and all whitespace, leaving the base64
    * body; credential fields may have their line breaks folded into spaces.
    */
   public static String trimBoilerplate(String pem) {
      return pem.replaceAll("-----(BEGIN|END)[A-Z ]*-----", "").replaceAll("\\s", "");
   }

   /**
    * Decodes a base64 PKCS#8 RSA key.
    *
    * @return the key, or null when the text is not one
    */
   public PrivateKey convertKeyToPrivateKey(String trimmedBase64) {
      try {
         // The basic decoder rejects whitespace, which is why trimBoilerplate strips it first.
         byte[] encoded = Base64.getDecoder().decode(trimmedBase64);
         // Only PKCS#8 bodies decode; a PKCS#1 key's body survives trimming but fails here, giving
         // null.
         return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
      } catch (IllegalArgumentException | GeneralSecurityException e) {
         // Only the exception message is logged, never the key text.
         logger.error("Unable to read the private key: " + e.getMessage());
         return null;
      }
   }
}
