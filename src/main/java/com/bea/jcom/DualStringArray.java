package com.bea.jcom;

import java.io.IOException;
import java.io.Serializable;

final class DualStringArray implements Serializable {
    private static final int MAX_BINDINGS = 255;
    static final int TOWER_ID_SPX = 8;
    static final int TOWER_ID_TCP = 7;
    static final int TOWER_ID_NETBIOS = 14;
    static final int TOWER_ID_UDP = 12;
    static final int TOWER_ID_NAMED_PIPE = 18;
    static final int TOWER_ID_IP = 13;
    static final int TOWER_ID_RPC = 4;
    static final int TOWER_ID_HTTP = 31;
    static final int MAX_PORT = 65535;
    static final int TOWER_ID_SPX_ALT = 10;
    private String stringBinding;
    private String cachedString;
    private int primaryIndex;
    private int defaultPort;
    private int stringBindingCount;
    private int[] towerIds;
    private String[] networkAddresses;
    private int securityBindingCount;
    private int[] authnServices;
    private int[] authzServices;
    private String[] principalNames;

    @Override
    public String toString() {
        if (this.cachedString != null) {
            return this.cachedString;
        }
        this.cachedString = "Net={";
        for (int i = 0; i < this.stringBindingCount; i++) {
            if (i != 0) {
                this.cachedString += ", ";
            }
            this.cachedString += "{ 0x" + Integer.toHexString(this.towerIds[i]) + ", " + this.networkAddresses[i] + "}";
        }
        this.cachedString += "} Sec={";
        for (int i2 = 0; i2 < this.securityBindingCount; i2++) {
            if (i2 != 0) {
                this.cachedString += ", ";
            }
            this.cachedString += "{ 0x" + Integer.toHexString(this.authnServices[i2]) + ", 0x" + Integer.toHexString(this.authzServices[i2]) + ", " + this.principalNames[i2] + "}";
        }
        this.cachedString += "}";
        return this.cachedString;
    }

    @Override
    public boolean equals(Object obj) {
        DualStringArray dualStringArray = (DualStringArray) obj;
        if (dualStringArray == null) {
            return false;
        }
        // An array with no TCP binding has no string binding: it is compared as a whole.
        if (this.stringBinding == null) {
            return toString().equals(dualStringArray.toString());
        }
        return this.stringBinding.equals(dualStringArray.stringBinding);
    }

    @Override
    public int hashCode() {
        return this.stringBinding == null ? toString().hashCode() : this.stringBinding.hashCode();
    }

    void resetCursor() {
        this.primaryIndex = -1;
    }

    String nextHostName() {
        this.primaryIndex++;
        while (true) {
            if (this.primaryIndex >= this.networkAddresses.length) {
                break;
            } else if (this.towerIds[this.primaryIndex] == TOWER_ID_TCP) {
                String address = this.networkAddresses[this.primaryIndex];
                int bracketIndex = address.indexOf("[");
                if (bracketIndex == -1) {
                    return address;
                }
                return address.substring(0, bracketIndex);
            } else {
                this.primaryIndex++;
            }
        }
        return null;
    }

    String getStringBinding() {
        return this.stringBinding;
    }

    String getHostName() {
        if (this.stringBinding == null) {
            return null;
        }
        int bracketIndex = this.stringBinding.indexOf("[");
        if (bracketIndex == -1) {
            return this.stringBinding;
        }
        return this.stringBinding.substring(0, bracketIndex);
    }

    void setPort(int port) {
        this.defaultPort = port;
        if (this.stringBinding == null) {
            return;
        }
        if (this.stringBinding.indexOf("[") == -1 && this.defaultPort != -1) {
            this.stringBinding += "[" + this.defaultPort + "]";
        }
    }

    int getPort() {
        int bracketIndex = this.stringBinding.indexOf("[");
        if (bracketIndex == -1) {
            if (this.defaultPort == -1) {
                throw new RuntimeException("getNonexistentPortFromStringBinding" + this);
            }
            return this.defaultPort;
        }
        String portString = this.stringBinding.substring(bracketIndex + 1, this.stringBinding.indexOf("]"));
        return Integer.parseInt(portString);
    }

    DualStringArray() {
        this.cachedString = null;
        this.primaryIndex = -1;
        this.defaultPort = -1;
        this.stringBindingCount = 0;
        this.towerIds = new int[MAX_BINDINGS];
        this.networkAddresses = new String[MAX_BINDINGS];
        this.securityBindingCount = 0;
        this.authnServices = new int[MAX_BINDINGS];
        this.authzServices = new int[MAX_BINDINGS];
        this.principalNames = new String[MAX_BINDINGS];
    }

    void addSecurityBinding(int authnService, int authzService, String name) {
        int i = this.securityBindingCount;
        this.securityBindingCount = i + 1;
        this.authnServices[i] = authnService;
        this.authzServices[i] = authzService;
        this.principalNames[i] = name;
    }

    void addStringBinding(int towerId, String networkAddr) {
        if (towerId == TOWER_ID_TCP) {
            this.stringBinding = networkAddr;
            if (this.stringBinding.indexOf("[") == -1 && this.defaultPort != -1) {
                this.stringBinding += "[" + this.defaultPort + "]";
            }
        }
        int i = this.stringBindingCount;
        this.stringBindingCount = i + 1;
        this.towerIds[i] = towerId;
        this.networkAddresses[i] = networkAddr;
    }

    DualStringArray(NdrReader reader) throws IOException {
        this.cachedString = null;
        this.primaryIndex = -1;
        this.defaultPort = -1;
        this.stringBindingCount = 0;
        this.towerIds = new int[MAX_BINDINGS];
        this.networkAddresses = new String[MAX_BINDINGS];
        this.securityBindingCount = 0;
        this.authnServices = new int[MAX_BINDINGS];
        this.authzServices = new int[MAX_BINDINGS];
        this.principalNames = new String[MAX_BINDINGS];
        reader.beginDump("DUALSTRINGARRAY **ppdsaOxidBindings");
        int numEntries = reader.readUShort("u_int16", "wNumEntries");
        int securityOffset = reader.readUShort("u_int16", "wSecurityOffset");
        // Both header values count 16-bit words
        int securityEnd = (reader.getPosition() + (numEntries * 2)) - 2;
        int stringEnd = (reader.getPosition() + (securityOffset * 2)) - 3;
        while (reader.getPosition() < stringEnd - 2) {
            reader.beginDump("String binding");
            this.towerIds[this.stringBindingCount] = reader.readUShort("u_int16", "wTowerId");
            this.networkAddresses[this.stringBindingCount] = reader.readNulString("aNetworkAddr");
            if (this.towerIds[this.stringBindingCount] == TOWER_ID_TCP && this.stringBinding == null) {
                this.primaryIndex = this.stringBindingCount;
                this.stringBinding = this.networkAddresses[this.stringBindingCount];
                if (this.stringBinding.indexOf("[") == -1 && this.defaultPort != -1) {
                    this.stringBinding += "[" + this.defaultPort + "]";
                }
            }
            if (++this.stringBindingCount == MAX_BINDINGS) {
                throw new RuntimeException(JcomMessages.TOO_MANY_STRING_BINDINGS);
            }
            reader.endDump();
        }
        reader.readUShort("u_int16", "terminator");
        while (reader.getPosition() < securityEnd - 2) {
            reader.beginDump("Security binding");
            this.authnServices[this.securityBindingCount] = reader.readUShort("u_int16", "wAuthnSvc");
            this.authzServices[this.securityBindingCount] = reader.readUShort("u_int16", "wAuthzSvc");
            this.principalNames[this.securityBindingCount] = reader.readNulString("aPrincName");
            if (++this.securityBindingCount == MAX_BINDINGS) {
                throw new RuntimeException(JcomMessages.TOO_MANY_SECURITY_BINDINGS);
            }
            reader.endDump();
        }
        reader.readUShort("u_int16", "terminator");
        reader.endDump();
    }

    int computeWireLength() {
        int i = 4;
        for (int i2 = 0; i2 < this.stringBindingCount; i2++) {
            i += 1 + this.networkAddresses[i2].length() + 1;
        }
        for (int i3 = 0; i3 < this.securityBindingCount; i3++) {
            i += 2 + this.principalNames[i3].length() + 1;
        }
        return i;
    }

    private int computeSecurityOffset() {
        int i = 0;
        for (int i2 = 0; i2 < this.stringBindingCount; i2++) {
            i += 1 + this.networkAddresses[i2].length() + 1;
        }
        return i + 1;
    }

    void write(NdrWriter writer) throws IOException {
        writer.beginDump("DUALSTRINGARRAY **ppdsaOxidBindings");
        if (this.stringBindingCount == 0) {
            writer.writeUInt32(0L, "u_int32", "empty");
            writer.endDump();
            return;
        }
        writer.writeInt16(computeWireLength() - 2, "u_int16", "wNumEntries");
        writer.writeInt16(computeSecurityOffset(), "u_int16", "wSecurityOffset");
        for (int i = 0; i < this.stringBindingCount; i++) {
            writer.beginDump("String binding");
            writer.writeInt16(this.towerIds[i], "u_int16", "wTowerId");
            writer.writeUnicodeString(this.networkAddresses[i] + "\u0000", "aNetworkAddr");
            writer.endDump();
        }
        writer.writeInt16(0, "u_int16", "terminator");
        for (int i2 = 0; i2 < this.securityBindingCount; i2++) {
            writer.beginDump("Security binding");
            writer.writeInt16(this.authnServices[i2], "u_int16", "wAuthnSvc");
            writer.writeInt16(this.authzServices[i2], "u_int16", "wAuthzSvc");
            writer.writeUnicodeString(this.principalNames[i2] + "\u0000", "aPrincName");
            writer.endDump();
        }
        writer.writeInt16(0, "u_int16", "terminator");
        writer.endDump();
    }
}
