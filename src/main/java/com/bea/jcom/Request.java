/*
 * Represents one COM method call as an Rpc that carries the method name, opnum, and either
 * marshaled stub bytes or parameter types and values. marshalRequest writes the ORPCTHIS and then
 * the raw bytes. unmarshalResponse consumes the ORPCTHAT and keeps the reader so the caller can
 * decode the results.
 */
package com.bea.jcom;

import java.io.IOException;

class Request extends Rpc {
    public String methodName;
    public int opNum;
    public Param paramTypes[];
    public Object paramValues[];
    public NdrReader responseReader;
    byte rawData[];

    String getMethodName() {
      return methodName;
    }

    NdrReader getInputStream() {
      return responseReader;
    }

    /**
     * Holds the already-marshaled stub bytes that follow the ORPCTHIS. marshalRequest writes only
     * the ORPCTHIS and rawData, so a request that is sent needs this constructor.
     */
    Request(int num, byte data[], String mName, Uuid iNum) {
      super.setIpid(iNum);
      opNum = num;
      rawData = data;

      methodName = mName;
    }

    Request(String methodName, int opNum, Param paramTypes[], Object paramValues[]) {
      this.opNum = opNum;
      this.methodName = methodName;
      this.paramTypes = paramTypes;
      this.paramValues = paramValues;
    }

    void marshalRequest(NdrWriter stream) throws IOException {
      writeOrpcThis(stream);
      stream.writeBytes(rawData, 0, rawData.length, null);
    }

    void unmarshalResponse(NdrReader inputStream) throws IOException {
      inputStream.beginDump(methodName + " response in");

      readOrpcThat(inputStream);

      // The reader is left just past the ORPCTHAT, so getInputStream hands the caller the rest of
      // the stub data, positioned at the method's out values.
      this.responseReader = inputStream;
    }

    int getOpNum() {
      return opNum;
    }
}
