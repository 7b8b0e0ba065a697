package com.bea.jcom;

import java.io.IOException;

class GetIdsOfNames extends Rpc {
    
    /**
     * Whether the call failed.
     */
    public boolean failed = false;
    
    boolean isFailed()
    {
        return failed;
    }
    
    /**
     * The ID fetched for the property.
     */
    public int id;
    
    int getId()
    {
        return id;
    }
    
    void setId(int value)
    {
        id = value;
    }
    
    /**
     * The name of the member that is looked for.
     */
    public String name;
    
    String getName()
    {
        return name;
    }
    
    GetIdsOfNames(String memberName)
    {
        name = memberName;
    }
    
    String getMethodName() {
        return "IDispatch::GetIDsOfNames";
    }
    
    void marshalRequest(NdrWriter writer) throws IOException {
        writer.beginDump("IDispatch::GetIDsOfNames request");
        writeOrpcThis(writer);
        
        // reserved interface id, always null
        writer.writeUuid(InterfaceIds.NULL_UUID, "iid");
        // write an array with 1 element in it
        writer.writeUInt32(1L, "uint_32", "nr of names");
        // reference id of the name array
        writer.writeUInt32(writer.nextSequenceNumber(), "uint_32", "<ptr id>");
        
        // write the name of the member, terminated by a null character
        String memberName = name;
        if (name.charAt(name.length() - 1) != 0) {
            memberName = memberName + "\u0000";
        }
        
        writer.writeUInt32(memberName.length(), "uint_32", "name length");
        writer.writeUInt32(0L, "uint_32", "name offset");
        writer.writeUInt32(memberName.length(), "uint_32", "name length");
        writer.writeUnicodeString(memberName, "member name");
        
        writer.writeUInt32(1L, "uint_32", "cNames");
        
        // lcid 1033 (en-US)
        writer.writeUInt32(1033L, "uint_32", "lcid");
        writer.endDump();
    }
    
    void unmarshalResponse(NdrReader reader) throws IOException {
        reader.beginDump("IDispatch::GetIDsOfNames response");
        readOrpcThat(reader);
        
        // read the length of rgdispid
        long ref = reader.readUInt32("u_int32", "rgdispid length");
        
        if (ref != 1) {
            String s = JcomMessages.translate(JcomMessages.RESPONSE_LENGTH_WAS_NOT_ONE, name, Long.toString(ref));
            Log.logError(s);
            failed = true;
            return;
        }
        
        // read rgdispid
        id = reader.readInt("u_int32", "rgdispid");
        
        // read error status
        long status = reader.readUInt32("u_int32", "status");
        if (status != 0) {
            String s = JcomMessages.translate(JcomMessages.RESPONSE_STATUS_NOT_OK, name, Long.toString(status));
            Log.logError(s);
            failed = true;
            return;
        }
        
        Log.log(3, "IDispatch::GetIDsOfNames on '" + name +
        "' returned ID " + id);
    }
    int getOpNum() {
        return 5;
    }
}
