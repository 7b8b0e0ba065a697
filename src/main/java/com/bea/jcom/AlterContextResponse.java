/*
 * Builds and parses the alter-context response PDU. It reuses the BindAck body layout and changes
 * only the dumped PDU name and the header type code.
 */
package com.bea.jcom;

import java.io.IOException;

final class AlterContextResponse extends BindAck {
    String pduName() {
        return "alter_context_resp";
    }

    int getPduType() {
        return PduHeader.RPC_ALTER_CONTEXT_RESP_PTYPE;
    }

    AlterContextResponse(final RpcAlterContext context, long assocGroup, final String portSpec) {
        super(context, assocGroup, portSpec);
    }

    void readBody(final NdrReader stream) throws IOException {
    }

    AlterContextResponse(final NdrReader stream, final PduHeader hdr) throws IOException {
        // The verifier is null, so this only parses a response whose header auth length is zero; a
        // nonzero length would make readAuthValue call readChallenge on null.
        super(stream, hdr, null);
    }
}
