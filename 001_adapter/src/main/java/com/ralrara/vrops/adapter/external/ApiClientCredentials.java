/*
 * Holds one set of API client settings for reaching an array: subject, key id, client id, issuer,
 * private key, password, hostname and a type label, all fixed at construction. Each instance also
 * gets a random UUID as its id. Ordering uses that id alone, and equality and hashing use the id
 * together with the issuer, so two instances built from identical arguments still differ.
 */
package com.ralrara.vrops.adapter.external;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ApiClientCredentials implements Serializable, Comparable<ApiClientCredentials>{

   private static final long serialVersionUID = 1L;
   private final String type;
   private final String id;
   private final String subject;
   private final String keyId;
   private final String clientId; // audience
   private final String issuer;
   private final String privateKey;
   private final String password;
   private final String hostname;

   public ApiClientCredentials(String subject, String keyId, String clientId, String issuer, String privateKey, String password, String hostname, String credentialType) {
      // The id is not a constructor argument, so callers cannot choose or restore it, and a
      // credential rebuilt from the same values gets a new id.
      this.id = UUID.randomUUID().toString();
      this.subject = subject;
      this.keyId = keyId;
      this.clientId = clientId;
      this.issuer = issuer;
      this.privateKey = privateKey;
      this.hostname = hostname;
      this.password = password;
      this.type = credentialType;
   }

   public String getId() {
      return id;
   }

   public String getSubject() {
      return subject;
   }

   public String getPrivateKey() {
      return this.privateKey;
   }

   public String getKeyId() {
      return keyId;
   }

   public String getClientId() {
      return clientId;
   }

   public String getIssuer() {
      return issuer;
   }

   public String getHostname() {
      return hostname;
   }

   public String getEndpoint() {
      return String.format("https://%s/api/", getHostname());
   }

   /**
    * Returns the subject, so getUsername and getSubject always agree.
    */
   public String getUsername() {
      return subject;
   }

   public String getPassword() {
      return this.password;
   }

   public String getType() {
      return this.type;
   }

   @Override
   public int compareTo(ApiClientCredentials o) {
      return getId().compareTo(o.getId());
   }

   @Override
   public String toString() {
      // Only id and issuer are printed; the key, password, subject and hostname are left out.
      return "Credentials [id=" + id + ", issuer=" + issuer + "]";
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      if (obj == this) {
         return true;
      }
      if (obj.getClass() != getClass()) {
         return false;
      }
      ApiClientCredentials rhs = (ApiClientCredentials) obj;
      return new EqualsBuilder()
         .appendSuper(super.equals(obj))
         .append(getId(), rhs.getId())
         .append(getIssuer(), rhs.getIssuer())
         .isEquals();
   }

   @Override
   public int hashCode() {
      // Hashes the same two fields that equals compares by value, id then issuer, so equal objects
      // get equal hashes.
      return new HashCodeBuilder()
         .append(id)
         .append(issuer)
         .toHashCode();
   }
}
