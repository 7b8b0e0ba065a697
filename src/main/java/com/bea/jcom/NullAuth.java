/*
 * Authentication for bindings that carry no verifier. It reports impersonation level 1, and every
 * handshake step throws, because no negotiation ever takes place.
 */
package com.bea.jcom;

/** No authentication: the binding sends no auth verifier. */
class NullAuth extends AuthVerifier {
  int getImpersonationLevel() {
    return 1;
  }

  void writeNegotiate(NdrWriter writer) {
    throw new IllegalStateException(JcomMessages.INVALID_USE_OF_NULL_AUTH);
  }

  void readChallenge(NdrReader reader) {
    throw new IllegalStateException(JcomMessages.INVALID_USE_OF_NULL_AUTH);
  }

  void writeAuthenticate(NdrWriter writer) {
    throw new IllegalStateException(JcomMessages.INVALID_USE_OF_NULL_AUTH);
  }

  public String toString() {
    return JcomMessages.NO_AUTHENTICATION;
  }
}
