/*
 * Builds and reads JSON Web Tokens for the REST 2.x API client login. The generator turns the
 * user's RSA private key text into a PrivateKey. It then signs an RS256 token whose header names
 * the key id and whose claims carry the client id, client name, user and a one-day lifetime.
 * getExpiration later reads the exp claim back from such a token's payload, in the same Unix
 * seconds.
 */
package com.ralrara.vrops.adapter.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.integrien.alive.common.adapter3.Logger;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.io.Decoder;
import io.jsonwebtoken.io.Decoders;

import java.io.IOException;
import java.security.PrivateKey;
import java.time.Duration;
import java.util.HashMap;

public class JwtUtils {

   private static final SignatureAlgorithm SIGNATURE_ALGORITHM = SignatureAlgorithm.RS256;

   // in seconds
   private static final long ONE_DAY_IN_SECONDS = Duration.ofDays(1L).toMillis() / 1_000;

   private final Logger logger;
   private final JsonMapper jsonMapper = new JsonMapper();

   public JwtUtils(Logger logger) {
      this.logger = logger;
   }

   /**
    * Decodes only the middle (payload) segment with base64url and parses it as JSON; the header
    * and signature are not read. The exp value is read as text and parsed to a long, and a JSON
    * parse failure comes back wrapped in an unchecked RuntimeException.
    */
   public long getExpiration(String accessToken) {
      // JWT is in the form of "headerB64Encoded.tokenPayloadB64Encoded.signatureB64Encoded"
      String[] split = accessToken.split("\\.");

      Decoder<String, byte[]> base64 = Decoders.BASE64URL;
      byte[] payload = base64.decode(split[1]);
      try {
         JsonNode jsonNode = jsonMapper.readTree(payload);
         return Long.parseLong(jsonNode.get("exp").asText());
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Creates a JWT token given the required info
    *
    * @param privateKeyFromUser
    * @param user               PURE API Username
    * @param keyId              api_client.key_id
    * @param clientId           api_client.client_id values
    * @param clientName         api_client.client_name
    *
    * @return JWT token or raise exception
    */
   public String generatePurityRest2ClientApiSubjToken(String privateKeyFromUser,
                                                              String user,
                                                              String keyId,
                                                              String clientId,
                                                              String clientName) {

      RSAKeyGen rsaKeyGen = new RSAKeyGen(logger);

      if (privateKeyFromUser == null || privateKeyFromUser.isEmpty()) {
         throw new IllegalArgumentException("Empty private key");
      }

      // The key text goes through RSAKeyGen.trimBoilerplate before conversion, and a null
      // PrivateKey from the converter is turned into an IllegalArgumentException below.
      String trimmedPrivateKey = RSAKeyGen.trimBoilerplate(privateKeyFromUser);

      // Decode and generate PrivateKey object for RSA
      PrivateKey privateRsaKey = rsaKeyGen.convertKeyToPrivateKey(trimmedPrivateKey);

      if (privateRsaKey == null) {
         throw new IllegalArgumentException("Error occurred while decoding key and "
                                                    + "generating PrivateKey Object.");
      }

      // Example: now 1,000 gives iat 1,000 and exp 87,400, one day later.
      long now = System.currentTimeMillis() / 1_000; // JWT uses unixtime in seconds
      long then = now + ONE_DAY_IN_SECONDS;

      HashMap<String, Object> headerParameters = new HashMap<>();
      headerParameters.put("typ", "JWT");
      // The alg header comes from the same constant that signWith uses, so the declared and actual
      // algorithms match.
      headerParameters.put("alg", SIGNATURE_ALGORITHM.getValue());
      headerParameters.put("kid", keyId);

      HashMap<String, Object> claims = new HashMap<>();
      claims.put("aud", clientId);
      claims.put("iss", clientName);
      claims.put("sub", user);
      claims.put("iat", now);
      claims.put("exp", then);

      JwtBuilder builderWithClaims = Jwts.builder()
              .setHeaderParams(headerParameters)
              .setClaims(claims)
              .signWith(privateRsaKey, SIGNATURE_ALGORITHM);

      // compact() returns the three dot-separated base64url segments that getExpiration splits
      // apart.
      return builderWithClaims.compact();
   }
}
