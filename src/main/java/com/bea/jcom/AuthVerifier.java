package com.bea.jcom;

import java.io.IOException;

/** The authentication a binding carries: NTLM through AuthProvider, or none (NullAuth). */
abstract class AuthVerifier {
  /** RPC_C_IMP_LEVEL_IMPERSONATE */
  private static final int IMPERSONATE = 3;

  /** The verifier of the binding whose request this thread is writing. */
  private static final ThreadLocal<AuthVerifier> current = new ThreadLocal<AuthVerifier>();

  static AuthVerifier create(AuthInfo authInfo) {
    // No credential means unauthenticated calls.
    return authInfo == null ? new NullAuth() : new AuthProvider(authInfo);
  }

  static AuthVerifier getAuth() {
    AuthVerifier auth = current.get();
    // A thread that has set nothing sees a fresh NullAuth each time.
    return auth == null ? new NullAuth() : auth;
  }

  static void setAuth(AuthVerifier auth) {
    current.set(auth);
  }

  int getImpersonationLevel() {
    return IMPERSONATE;
  }

  abstract void writeNegotiate(NdrWriter writer) throws IOException;

  abstract void readChallenge(NdrReader reader) throws IOException;

  abstract void writeAuthenticate(NdrWriter writer) throws IOException;
}
