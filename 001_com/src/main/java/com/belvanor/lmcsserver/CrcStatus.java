/*
 * Lists the CRC states PENDING, SUCCEEDED and FAILED, each carrying a fixed integer status code.
 */
package com.belvanor.lmcsserver;

public enum CrcStatus {
  PENDING(-1),
  SUCCEEDED(0),
  FAILED(-2);

  CrcStatus(int statusCode) {
    this.statusCode = statusCode;
  }

  private int statusCode;

  public int getStatusCode() {
    return this.statusCode;
  }
}
